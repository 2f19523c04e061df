package com.helpshift;

/**
 * Stand-in for Helpshift's install options (only whether it logs).
 */
public class InstallConfig {
    final boolean enableLogging;

    private InstallConfig(boolean enableLogging) {
        this.enableLogging = enableLogging;
    }

    public static class Builder {
        private boolean enableLogging;

        public Builder setEnableLogging(boolean enable) {
            enableLogging = enable;
            return this;
        }

        public InstallConfig build() {
            return new InstallConfig(enableLogging);
        }
    }
}
