package com.fenridex.easy.integration;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

import com.fenridex.easy.integration.dblabels.DbMessage;
import com.fenridex.easy.integration.dblabels.DbMessageDto;

/**
 * Stores one label through DbMessage under the basename "example" and prints what it reads back.
 * Arguments: code language country text. Settings: system properties db.url, db.user, db.password.
 */
public class Example {
    public static void main(final String[] args) {
        // Each setting falls back to the local default when its system property is unset, so a
        // plain run uses the local easy database.
        final DriverManagerDataSource dataSource = new DriverManagerDataSource(
                System.getProperty("db.url", "jdbc:mariadb://localhost:3306/easy"),
                System.getProperty("db.user", "easy"), System.getProperty("db.password", "easy"));
        final DbMessage dbMessage = new DbMessage(dataSource);

        final DbMessageDto dto = new DbMessageDto();
        dto.setBasename("example");
        // Fewer than four arguments throws ArrayIndexOutOfBoundsException here, before anything is
        // written.
        dto.setKey(args[0]);
        dto.setLanguage(args[1]);
        dto.setCountry(args[2]);
        dto.setMessage(args[3]);
        dbMessage.insert(dto);

        // Reads back with the same code, language and country that were just stored.
        System.out.println(dbMessage.getMessage(args[0], args[1], args[2]).getMessage());
    }
}
