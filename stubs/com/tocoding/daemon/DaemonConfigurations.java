/*
 * Stand-in for the keep-alive daemon's configuration holder (see DaemonApplication): the two
 * processes, each with its service and receiver class names, and an optional listener.
 */
package com.tocoding.daemon;

public class DaemonConfigurations {

    public interface DaemonListener {
    }

    public static class DaemonConfiguration {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    public final DaemonConfiguration persistentConfig;
    public final DaemonConfiguration assistantConfig;
    public final DaemonListener listener;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration assistantConfig,
                                DaemonListener listener) {
        this.persistentConfig = persistentConfig;
        this.assistantConfig = assistantConfig;
        this.listener = listener;
    }
}
