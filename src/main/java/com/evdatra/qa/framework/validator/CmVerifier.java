package com.evdatra.qa.framework.validator;

import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The <b>CmVerifier</b> class contains the functionality for validation
 * verification behavior within the test framework.
 *
 */
public class CmVerifier {
    private final CmLogFormatter formatter;
    private CmReconciler reconciler;

    /**
     * This note is added after a trailing space, so "Name" becomes "Name  (skipped)".
     */
    private static final String skippedNote = " (skipped)";

    private CmVerifier(final CmLogFormatter formatter) {
        this.formatter = formatter;
    }

    public static CmVerifier getInstance(final CmLogFormatter formatter) {
        // Returns a new verifier on every call. Log lines use the given formatter's current
        // indentation.
        return new CmVerifier(formatter);
    }

    // From List<String>
    /**
     * Compare each item in a list.
     *
     * @param description
     *            the description of the state
     * @param expected
     *            the multivalue expected values
     * @param actual
     *            the multivalue actual values
     * @return a string listing the differences
     */
    protected String verify(String description, final List<String> expected, final List<String> actual) {
        // Expected null with actual set counts as a skip: the description is logged with the note
        // and "" is returned.
        final boolean skipVerification = expected == null && actual != null;
        description = skipVerification ? String.format("%s ", description)+skippedNote : description;
        // Logging comes before the comparison, so every check appears in the log, whether passed,
        // failed or skipped.
        logDescription(description);
        // issueFormat turns an empty reconcile result into "". A failure gets a 4-space indent and
        // a line break.
        return skipVerification ? "" : formatter.issueFormat(getReconciler().reconcile(description, expected, actual));
    }

    /**
     * Actual may trail expected by the reconciler's tolerance instead of having to equal it.
     */
    protected String verifyLongDateRecent(String description, final Long expected, final Long actual) {
        final boolean skipVerification = expected == null && actual != null;
        description = skipVerification ? String.format("%s ", description)+skippedNote : description;
        logDescription(description);
        return skipVerification ? "" : formatter.issueFormat(getReconciler().reconcileLongDateRecent(description, expected, actual));
    }

    // From Boolean
    /**
     * Compare two values of type boolean.
     *
     * @param description
     *            the description of the state
     * @param expected
     *            the expected value
     * @param actual
     *            the actual value
     * @return a string listing the differences
     */
    protected String verify(String description, final Boolean expected, final Boolean actual) {
        final boolean skipVerification = expected == null && actual != null;
        description = skipVerification ? String.format("%s ", description)+skippedNote : description;
        logDescription(description);
        return skipVerification ? "" : formatter.issueFormat(getReconciler().reconcile(description, expected, actual));
    }

    // From String
    /**
     * Compare two values of type String.
     *
     * @param description
     *            the description of the state
     * @param expected
     *            the expected value
     * @param actual
     *            the actual value
     * @return a string listing the differences
     */
    protected String verify(String description, final String expected, final String actual) {
        final boolean skipVerification = expected == null && actual != null;
        description = skipVerification ? String.format("%s ", description)+skippedNote : description;
        logDescription(description);
        return skipVerification ? "" : formatter.issueFormat(getReconciler().reconcile(description, expected, actual));
    }

    // From Long
    protected String verify(String description, final Long expected, final Long actual) {
        final boolean skipVerification = expected == null && actual != null;
        description = skipVerification ? String.format("%s ", description)+skippedNote : description;
        logDescription(description);
        return skipVerification ? "" : formatter.issueFormat(getReconciler().reconcile(description, expected, actual));
    }

    // From Integer
    protected String verify(String description, final Integer expected, final Integer actual) {
        final boolean skipVerification = expected == null && actual != null;
        description = skipVerification ? String.format("%s ", description)+skippedNote : description;
        logDescription(description);
        return skipVerification ? "" : formatter.issueFormat(getReconciler().reconcile(description, expected, actual));
    }

    private void logDescription(final String description) {
        getLogger().info(formatter.logFormat(description));
    }

    // GETTERS (by convention)
    private Logger getLogger() {
        return LogManager.getLogger(getClass());
    }

    /**
     * Created on first use and reused for every check of this verifier.
     */
    private CmReconciler getReconciler() {
        if (reconciler == null) {
            reconciler = new CmReconciler();
        }
        return reconciler;
    }
}
