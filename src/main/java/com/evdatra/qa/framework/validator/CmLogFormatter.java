package com.evdatra.qa.framework.validator;

/**
 * The <b>CmLogFormatter</b> class contains the functionality for log formatting
 * behavior within the validator framework.
 *
 */
public class CmLogFormatter {
    private int indentationLevel;
    /**
     * One level is 4 spaces, so level 3 gives 12 spaces.
     */
    private static final int spacesPerLevel = 4;

    private CmLogFormatter() {}

    public static CmLogFormatter getInstance() {
        // Each call returns a fresh formatter at level 0.
        return new CmLogFormatter();
    }

    public void incrementIndent() {
        incrementIndent(1);
    }
    public void incrementIndent(final int i) {
        indentationLevel += i;
    }

    public void decrementIndent() {
        indentationLevel--;
    }

    /**
     * Format issues for logging at consistent indentation.
     *
     * @param failure the {@link String} describing the issue
     * @return a nicely formatted {@link String} describing the given issue
     */
    public String issueFormat(final String failure) {
        final boolean failureNullOrEmpty = failure == null || failure.length() == 0;
        // Null or empty gives "", so a passing check adds nothing to a failure buffer.
        return (failureNullOrEmpty ? "" : String.format("%s%s%n", getIssueIndentation(), failure));
    }

    private Object getIssueIndentation() {
        // Issue lines always get one fixed 4-space indent, whatever the current level.
        return new String(new char[spacesPerLevel]).replace('\0', ' ');
    }

    /**
     * Format a String per the configured indentation level
     *
     * @param string the raw String
     * @return a formatted String
     */
    public String logFormat(final String string) {
        return String.format("%s%s",
                getLogIndentation(),
                string);
    }

    private String getLogIndentation() {
        // A negative level gives a negative array size and throws, so every decrement must be
        // matched by an increment.
        return new String(new char[indentationLevel * spacesPerLevel]).replace('\0', ' ');
    }
}
