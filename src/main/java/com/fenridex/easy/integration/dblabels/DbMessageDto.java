package com.fenridex.easy.integration.dblabels;

/**
 * Data transfer object for the table messages.
 * 
 */
public class DbMessageDto {
    /**
     * Property names follow the table, except that key holds the code column.
     */
    private String basename;
    private String key;
    private String language;
    private String country;
    private String variant;
    private String message;

    /**
     * @return the basename
     */
    public String getBasename() {
        return basename;
    }

    /**
     * @return the country
     */
    public String getCountry() {
        return country;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the variant
     */
    public String getVariant() {
        return variant;
    }

    /**
     * @param basename the basename to set
     */
    public void setBasename(final String basename) {
        this.basename = basename;
    }

    /**
     * @param country the country to set
     */
    public void setCountry(final String country) {
        this.country = country;
    }

    /**
     * @param key the key to set
     */
    public void setKey(final String key) {
        this.key = key;
    }

    /**
     * @param language the language to set
     */
    public void setLanguage(final String language) {
        this.language = language;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(final String message) {
        this.message = message;
    }

    /**
     * @param variant the variant to set
     */
    public void setVariant(final String variant) {
        this.variant = variant;
    }
}
