package com.telvozo.pos.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Writes the program's errors to the log file, through log4j (see log4j.properties).
 */
public class LogToFile {

    private static final Logger logger = Logger.getLogger(LogToFile.class);
    private static final Path TEAMVIEWER_CONFIG = Paths.get("/opt/teamviewer/config/global.conf");
    private static final Pattern CLIENT_ID = Pattern.compile("ClientID\\s*=\\s*(\\d+)");

    /**
     * @param level a log4j level name; any other word, such as "severe", logs an error
     */
    public static void log(String level, String message, Throwable throwable) {
        logger.log(Level.toLevel(level, Level.ERROR), message, throwable);
    }

    /**
     * @return this till's TeamViewer ID, read from TeamViewer's own configuration; empty when
     * TeamViewer is not installed
     */
    public static String getTeamViewerId() {
        try {
            Matcher matcher = CLIENT_ID.matcher(new String(Files.readAllBytes(TEAMVIEWER_CONFIG)));
            return matcher.find() ? matcher.group(1) : "";
        } catch (IOException e) {
            return "";
        }
    }
}
