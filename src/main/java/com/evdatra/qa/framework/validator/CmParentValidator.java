package com.evdatra.qa.framework.validator;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.testng.Assert;

/**
 * The <b>CmParentValidator</b> class implements fundamental template methods for
 * validating a complex object against another.
 *
 */
public abstract class CmParentValidator {
    /**
     * logResult overwrites this before it is used as the Assert.fail message.
     */
    private String testResult = "TEST PASSED";
    private CmVerifier verifier;

    private final String validatee;
    private final List<CmChildValidator> children = new ArrayList<CmChildValidator>();
    private final StringBuilder failures = new StringBuilder();
    private final StringBuilder knownIssues = new StringBuilder();
    /**
     * Every child built with this formatter shares its indentation level.
     */
    private final CmLogFormatter formatter = CmLogFormatter.getInstance();

    protected static final String passingResults = "";

    /**
     * Instantiates a CmParentValidator with the string describing what will be validated.
     *
     * @param validatee
     *            a {@link String} to describe the object to be validated.
     */
    protected CmParentValidator(final String validatee) {
        this.validatee = validatee;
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

    // ENTRY
    /**
     * General rules for all validations.
     */
    public void validate() {
        // Known issues must be compiled before report, because report reads them to decide whether
        // to fail.
        logValidatee();
        formatter.incrementIndent(2);
        executeValidations();
        compileKnownIssues();
        report();
        formatter.decrementIndent();
    }

    // REPORTING
    /**
     * Report the result of executing validations
     */
    public void report() {
        logResult();
        getLogger().info(failures.toString());

        if (issuesFound()) {
            getLogger().info(String.format("%nKNOWN ISSUES:%n"));
            getLogger().info(knownIssues.toString());
        }

        // Known issues alone fail the test, even when every check passed.
        if (isFailed() || issuesFound()) {
            // testResult holds the summary line that logResult set just above.
            Assert.fail(testResult);
        }
    }

    // CHILD MANAGEMENT
    /**
     * Add a {@link CmChildValidator} as a child of this parent {@link CmParentValidator}
     *
     * @param validator
     *            a {@link CmChildValidator} of user-defined type
     */
    public void addChildValidator(final CmChildValidator validator) {
        children.add(validator);
    }

    // GETTERS by convention
    protected CmLogFormatter getFormatter() {
        return formatter;
    }

    // EXECUTORS
    /**
     * Execute all child {@link CmChildValidator} actions.
     */
    protected void executeChildValidations() {
        for (final CmChildValidator validator : getChildValidators()) {
            // A passing child returns "", so only failures add to the buffer.
            failures.append(validator.validate());
        }
    }

    // VERIFICATIONS
    /**
     * Verify the actual state against the expected state.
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

    protected void verifyLongDateRecent(final String description, final Long expected, final Long actual) {
        failures.append(getVerifier().verifyLongDateRecent(description, expected, actual));
    }

    /**
     * Verify the actual state against the expected state.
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

    protected void addKnownIssue(final String description) {
        final String className = getClass().toString()
                .substring(getClass().toString().lastIndexOf(".") + 1);
        knownIssues.append(formatter.issueFormat(String.format("%s:\t%s", className, description)));
    }

    // PRIVATE HELPER METHODS
    private void logValidatee() {
        // The leading line break separates each validation in the log.
        getLogger().info(String.format("%nVALIDATE: %s", getValidatee()));
    }

    private Object getValidatee() {
        return validatee;
    }

    private void logResult() {
        testResult = String.format("%nVALIDATION %s: %s",
                (isPassed() ? "PASSED" : "FAILED"),
                (isPassed() && issuesFound() ? "(known issues to be regressed)" : ""));
        getLogger().info(testResult);
    }

    private void compileKnownIssues() {
        // Only the direct children's own issues are gathered here. Issues of a child's children
        // are not read.
        for (final CmChildValidator child : getChildValidators()) {
            knownIssues.append(child.getKnownIssues());
        }
    }

    private boolean issuesFound() {
        return knownIssues.length() > 0;
    }

    private Logger getLogger() {
        return LogManager.getLogger(getClass());
    }

    private boolean isFailed() {
        return failures.length() > 0;
    }

    private boolean isPassed() {
        return !isFailed();
    }

    // PROPERTIES - getters
    private List<CmChildValidator> getChildValidators() {
        return children;
    }

    private boolean actualMissing() {
        return !actualExists();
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

    private void executeValidations() {
        // If expected or actual is missing, verify accordingly
        if (expectedMissing()) {
            // expectedExists() is false here, so this always records a failure (expected true,
            // actual false).
            verify(String.format("Expected %s defined", validatee), true, expectedExists());
        } else if (actualMissing()) {
            verify(String.format("Actual %s exists", validatee), true, actualExists());
        }
        // Otherwise, proceed to the primary state and children.
        else {
            executeVerifications();
            executeChildValidations();
        }
    }
}
