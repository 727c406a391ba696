/*
 * Log4j layout that renders each event as one line, prefixed with PROCAISSE_LOG and a version. The
 * line then carries the level, timestamp, message and logger name. It also forwards any attached
 * throwable to SentryLogger.
 */
package fr.brivevio.procaisse.log;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class SentryPatternLog4J extends PatternLayout {

    @Override
    public String format(LoggingEvent event) {
        System.out.println(">>>>>> : SentryPatternLog4J TEST : " + event.toString() + ", " + (event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable().getMessage()) );

        StringBuffer formattedEvent = new StringBuffer();

        formattedEvent.append("PROCAISSE_LOG : ")
                .append("5.0.34")
                .append(" ")
                .append(event.getLevel())
                .append(" ")
                .append(event.timeStamp)
                .append(" ")
                .append(event.getMessage())
                .append(" ")
                .append(event.getLoggerName())
                .append(" ");

        // The Sentry send runs inside format, so a logged exception waits on SentryLogger's
        // network probe before the line is returned.
        if (event.getThrowableInformation() != null) {
            SentryLogger.getInstance().log(event.getThrowableInformation().getThrowable());
        }

        return formattedEvent.toString();
    }
}
