package de.zenvarix.isbs.netbeans.modules.helpsystem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.windows.TopComponent;

/**
 * Follows whichever TopComponent is activated and keeps its help identifiers, so showHelp can open
 * help for that context.
 */
public abstract class HelpDriver {

    public static final String CONTEXT_IDENTIFIER_PATTERN = "^[a-zA-Z0-9_/]+$";

    private String currentContextIdentifier = null;
    private String currentContextSubIdentifier = null;

    public HelpDriver() {
        // Registered once per driver and never removed; events other than activation changes leave
        // the context untouched.
        TopComponent.getRegistry().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if (!TopComponent.Registry.PROP_ACTIVATED.equals(e.getPropertyName())) {
                    return;
                }
                Object value = e.getNewValue();
                setActivated(value);
            }
        });
        // No event fires for the component that is already active, so the context is seeded from
        // it here.
        setActivated(TopComponent.getRegistry().getActivated());
    }

    private void setActivated(Object value) {
        // Activating any component that is not Helpful clears both identifiers.
        if (value == null || !(value instanceof Helpful)) {
            setCurrentHelpContext(null);
        } else {
            setCurrentHelpContext((Helpful) value);
        }
    }

    /**
     * Open a help viewer.
     */
    public abstract void showHelp();

    /**
     * Get help context identifier of the context object set from the currently
     * focused {@link TopComponent}.
     *
     * @return The help context identifier. Return null if there's no context
     * object set or context is unknown or currently unavailable.
     */
    protected String getCurrentContextIdentifier() {
        return currentContextIdentifier;
    }

    /**
     * Get current sub identifier of the context sub-object set from the
     * currently focused {@link TopComponent}.
     *
     * @return The context sub identifier. Return null if there's no context
     * sub-object set or sub context is unknown or currently unavailable.
     */
    protected String getCurrentContextSubIdentifier() {
        return currentContextSubIdentifier;
    }

    public void setCurrentHelpContext(Helpful helpContext) {
        if (helpContext != null) {
            String id = helpContext.getHelpContextIdentifier();
            String subid = helpContext.getHelpContextSubIdentifier();

            setCurrentContextIdentifier(id, subid);
        } else {
            setCurrentContextIdentifier(null, null);
        }
    }

    private void setCurrentContextIdentifier(String id, String subId) {
        // Null or empty identifiers skip the check; others may hold only letters, digits, '_' and
        // '/', so "dialogs/open_file" passes and "open-file" throws.
        if ((id != null && !id.isEmpty() && !id.matches(CONTEXT_IDENTIFIER_PATTERN))
                || (subId != null && !subId.isEmpty() && !subId.matches(CONTEXT_IDENTIFIER_PATTERN))) {
            // Thrown before assignment, so the previous context stays in place.
            throw new IllegalArgumentException("context identifiert does not match pattern \"" + CONTEXT_IDENTIFIER_PATTERN + "\"");
        }

        this.currentContextIdentifier = id;
        this.currentContextSubIdentifier = subId;
    }

}
