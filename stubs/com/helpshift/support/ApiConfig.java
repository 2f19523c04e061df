package com.helpshift.support;

/**
 * Stand-in for Helpshift's screen options: contact-us mode and custom metadata.
 */
public class ApiConfig {
    final Integer enableContactUs;
    final Metadata metadata;

    private ApiConfig(Integer enableContactUs, Metadata metadata) {
        this.enableContactUs = enableContactUs;
        this.metadata = metadata;
    }

    public static class Builder {
        private Integer enableContactUs;
        private Metadata metadata;

        public Builder setEnableContactUs(Integer mode) {
            enableContactUs = mode;
            return this;
        }

        public Builder setCustomMetadata(Metadata customMetadata) {
            metadata = customMetadata;
            return this;
        }

        public ApiConfig build() {
            return new ApiConfig(enableContactUs, metadata);
        }
    }
}
