package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK's logger: keeps the log level it is set to.
 */
public class Logger {
    LogLevel logLevel = LogLevel.INFO;

    public void setLogLevel(LogLevel logLevel, boolean isProductionEnvironment) {
        this.logLevel = logLevel;
    }
}
