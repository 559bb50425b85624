/*
 * Mutable holder for one clause; each accessor only stores or returns its field, with no checks,
 * so nulls pass through and an unset id reads 0. In DbClauseTest a row is found by name together
 * with language, so one name can hold a text per language.
 */
package com.fenridex.easy.integration.dbclause;

/**
 * One row of the table <code>clauses</code>.
 */
public class DbClauseDto
{
    private long id;
    private String name;
    /**
     * Kept as text, not a number, so a value such as the tests' "n41" stays exactly as given.
     */
    private String number;
    private String description;
    private String language;
    private String text;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getNumber()
    {
        return number;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
