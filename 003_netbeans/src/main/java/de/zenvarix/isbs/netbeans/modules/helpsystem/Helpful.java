package de.zenvarix.isbs.netbeans.modules.helpsystem;

/**
 * Implemented by a TopComponent to name its help context; non-empty identifiers must match
 * HelpDriver.CONTEXT_IDENTIFIER_PATTERN.
 */
public interface Helpful {
    
    /**
     * Identifier for the main context like a dialog.
     */
    public String getHelpContextIdentifier();

    /**
     * Identifier for a sub context like a wizard page inside a dialog.
     */
    public String getHelpContextSubIdentifier();

}
