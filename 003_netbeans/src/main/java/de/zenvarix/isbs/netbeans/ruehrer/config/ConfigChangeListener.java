package de.zenvarix.isbs.netbeans.ruehrer.config;

import java.util.EventListener;

/**
 * An event listener that listens to changes of the {@link RuehrerConfig}
 */
public interface ConfigChangeListener extends EventListener {
    /**
     * Called when the configuration was changed
     * @param changed <code>true</code>, if a setting has actually changed
     */
    public void configurationChanged(boolean changed);
}
