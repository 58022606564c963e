package com.evdatra.qa.framework.validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The <b>CmChildValidator</b> class implements fundamental template methods
 * for child validator objects within the test framework.
 * 
 */
public abstract class CmChildValidator {
    /**
     * Created on the first verify and bound to this validator's formatter.
     */
    private CmVerifier verifier;

    private final String validatee;
    private final List<CmChildValidator> children = new ArrayList<CmChildValidator>();
    /**
     * Passed in rather than created, so a child can share its parent's indentation level.
     */
    private final CmLogFormatter formatter;
    /**
     * Empty means every check passed. Each failure adds one formatted line.
     */
    private final StringBuilder failures = new StringBuilder();
    private final StringBuilder knownIssues = new StringBuilder();

    /**
     * Instantiates a {@link CmChildValidator} with the string describing what will be validated.
     *
     * @param validatee a {@link String} to describe the object to be validated.
     */
    protected CmChildValidator(final String validatee, final CmLogFormatter formatter) {
        this.validatee = validatee;
        this.formatter = formatter;
    }

    // EXTERNAL INTERFACE
    // Depending on comparison context, the following are implemented in child classes
    /**
     * Compares the actual state against the expected state, and adds differences to the failures.
     */
    protected abstract void executeVerifications();
    /**
     * @return true if the actual object exists, false otherwise
     */
    protected abstract boolean actualExists();
    /**
     * @return true if the expected object exists, false otherwise
     */
    protected abstract boolean expectedExists();

    // TEMPLATE METHOD
    /**
     * General rules for templated validations.
     *
     * @return a {@link String} listing failed expectations
     */
    public String validate() {
        // The net indent change is zero: -1 here, +2 after logging, -1 at the end. Under a parent
        // at level 2, the validatee logs at level 1 (4 spaces) and its checks at level 3 (12
        // spaces).
        formatter.decrementIndent();
        logValidatee();
        formatter.incrementIndent(2);

        // If expected or actual is missing, verify accordingly
        if (expectedMissing()) {
            verify(String.format("Expected '%s' defined", validatee), true, expectedExists());
        } else if (actualMissing()) {
            verify(String.format("Actual '%s' exists", validatee), true, actualExists());
        }
        // Otherwise, proceed to the primary state and children.
        else {
            executeVerifications();
            // Children run after this validator's own checks, and their failures follow its own.
            executeChildValidations();
        }

        formatter.decrementIndent();
        return failures.toString();
    }

    // VERIFICATIONS
    /**
     *
     * @param description
     *            the description to be logged with the result
     * @param expected
     *            the expected result
     * @param actual
     *            the actual result
     */
    protected void verify(final String description, final String expected, final String actual) {
        failures.append(getVerifier().verify(description, expected, actual));
    }

    /**
     *
     * @param description
     *            the description to be logged with the result
     * @param expected
     *            the expected result
     * @param actual
     *            the actual result
     */
    protected void verify(final String description, final Boolean expected, final Boolean actual) {
        failures.append(getVerifier().verify(description, expected, actual));
    }

    /**
     *
     * @param description
     *            the description to be logged with the result
     * @param expected
     *            the expected result
     * @param actual
     *            the actual result
     */
    protected void verify(final String description, final Integer expected, final Integer actual) {
        failures.append(getVerifier().verify(description, expected, actual));
    }

    // CHILD MANAGEMENT METHODS
    /**
     * Add a {@link CmChildValidator} as a child of this parent {@link CmChildValidator}
     *
     * @param validator
     *            a {@link CmChildValidator} of user-defined type
     */
    public void addChildValidator(final CmChildValidator validator) {
        children.add(validator);
    }

    /**
     * Holds only this validator's own issues, not those of its children.
     */
    public String getKnownIssues() {
        return knownIssues.toString();
    }

    protected void addKnownIssue(final String description) {
        // getClass().toString() reads "class a.b.Foo", so this keeps only "Foo".
        final String className = getClass().toString()
                .substring(getClass().toString().lastIndexOf(".") + 1);
        knownIssues.append(formatter.issueFormat(String.format("%s:\t%s", className, description)));
    }

    /**
     * Execute all child {@link CmChildValidator} actions.
     */
    protected void executeChildValidations() {
        // Each child's validate restores the shared indent, so siblings all start at the same
        // level.
        for (final CmChildValidator validator : getChildValidators()) {
            failures.append(validator.validate());
        }
    }

    // PRIVATE HELPER METHODS
    private void logValidatee() {
        getLogger().info(formatter.logFormat(getValidatee()));
    }

    private Logger getLogger() {
        return LogManager.getLogger(getClass());
    }

    private String getValidatee() {
        return validatee;
    }

    private boolean expectedMissing() {
        return !expectedExists();
    }

    private CmVerifier getVerifier() {
        if (verifier == null) {
            verifier = CmVerifier.getInstance(formatter);
        }
        return verifier;
    }

    private boolean actualMissing() {
        return !actualExists();
    }

    // GETTERS
    private List<CmChildValidator> getChildValidators() {
        return children;
    }
}
