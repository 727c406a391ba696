/*
 * Logs through LogToFile and then looks for the line in procaisse.log in the working directory.
 */
package fr.brivevio.procaisse.log;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvozo.pos.util.LogToFile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class SentryPatternLog4JTest {

    @Test
    void anErrorIsWrittenAsAProcaisseLogLine() throws Exception {
        // nanoTime makes the message unique, so a line left by an earlier run cannot pass the
        // check.
        String message = "Monnayeur injoignable " + System.nanoTime();
        LogToFile.log("severe", message, new IllegalStateException("connexion refusée"));

        List<String> lines = Files.readAllLines(Paths.get("procaisse.log"), StandardCharsets.UTF_8);
        // The level "severe" is written as ERROR, followed by the message and the logging class;
        // on failure the file's lines are shown.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("PROCAISSE_LOG : 5.0.34 ERROR ")
                && line.contains(message + " com.telvozo.pos.util.LogToFile")), lines.toString());
    }

    @Test
    void aLineWithoutAnErrorIsWrittenToo() throws Exception {
        String message = "Monnayeur connecté " + System.nanoTime();
        LogToFile.log("info", message, null);

        List<String> lines = Files.readAllLines(Paths.get("procaisse.log"), StandardCharsets.UTF_8);
        // With no exception, "info" is written as INFO.
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("PROCAISSE_LOG : 5.0.34 INFO ")
                && line.contains(message)), lines.toString());
    }
}
