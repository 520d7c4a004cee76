/*
 * Formats each log record as the UTC ISO instant, the level in brackets, the logger name and the
 * message, then the thrown exception's toString on its own line.
 */
package com.brivolor.checkpointreporter;

import java.text.MessageFormat;
import java.time.Instant;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

class LogFormatter extends Formatter
{

    @Override
    public String format(LogRecord record)
    {
        var ts = Instant.ofEpochMilli(record.getMillis());
        var msg = record.getMessage();
        var thrown = record.getThrown();

        var sb = new StringBuilder();

        sb.append(ts.toString())
        .append(" [").append(record.getLevel().toString()).append("] ")
        .append(record.getLoggerName()).append(": ");

        // Parameters are substituted only when the message contains "{0". Example: "Seen {0} :
        // {1}" with [A, B] becomes "Seen A : B".
        if (msg.contains("{0"))
        {
            var fmt = new MessageFormat(msg);
            msg = fmt.format(record.getParameters());
        }

        sb.append(msg).append("\n");

        if (thrown != null)
        {
            sb.append(thrown.toString()).append("\n");
        }

        return sb.toString();
    }

}
