package com.evdatra.qa.framework.validator;

import java.util.Formatter;
import java.util.List;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The <b>CmReconciler</b> class contains the functionality for validation checking
 * behavior within the test framework.
 *
 */
public class CmReconciler {
    protected final Logger logger = LogManager.getLogger(getClass().toString());

    /**
     * reconcileLongDateRecent lets actual fall up to 5000 below expected. With expected 100000,
     * 95000 passes and 94999 fails; any larger actual passes.
     */
    private static final int acceptableVarience = 5000;

    private static final String actual = "Actual: ";
    private static final String actualBoolean = "Actual: %b";
    private static final String actualNumeric = "Actual: %d";
    private static final String actualString = "Actual: %s";

    private static final String expected = "Expected: ";
    private static final String expectedBoolean = "Expected: %b";
    private static final String expectedNumeric = "Expected: %d";
    private static final String expectedString = "Expected: %s";

    /**
     * The description is padded to 55 columns so the Expected and Actual columns line up.
     */
    private static final String failureFormat = "%-55s%s\t\t%s";
    /**
     * Used when actual is null; only the expected value is shown.
     */
    private static final String nullFailureFormat = "%-55s%s\t\t" + actual + "value is null";

    /**
     * An empty string means passed or skipped. Callers treat any non-empty result as a failure.
     */
    private static final String skippedOrPassed = "";

    /**
     * CmVerifier creates one on first use.
     */
    protected CmReconciler() {}

    /*
     * Compare each item in a list.
     *
     * @param stateDescription
     *            the description of the state
     * @param expectedValues
     *            the multivalue expected values
     * @param actualValues
     *            the multivalue actual values
     * @return a string listing the differences
     */
    public String reconcile(final String stateDescription, final List<String> expectedValues,
            final List<String> actualValues) {
        String results = skippedOrPassed;

        // A null expected list skips the check; a null actual list then fails as a null value.
        if (expectedValues != null) {
            // List.equals depends on order, so the same items in a different order fail.
            if (!expectedValues.equals(actualValues)) {
                String expectedString = "";
                for (final String value : expectedValues) {
                    // Items are joined with trailing spaces, so ["a","b"] becomes "a b ". The
                    // joined strings are then compared.
                    expectedString += String.format("%s ", value);
                }
                String actualString = null;
                if (actualValues != null) {
                    actualString = "";
                    for (final String value : actualValues) {
                        actualString += String.format("%s ", value);
                    }
                }
                results = reconcile(stateDescription, expectedString, actualString);
            }
        }

        return results;
    }

    /**
     * Compare two values of type boolean.
     *
     * @param stateDescription
     *            the description of the state
     * @param expectedValue
     *            the expected value
     * @param actualValue
     *            the actual value
     * @return a string listing the differences
     */
    public String reconcile(final String stateDescription, final Boolean expectedValue,
            final Boolean actualValue) {
        String failure;

        // A new Formatter per call writes into its own buffer and is closed before returning.
        final Formatter formatter = new Formatter();

        // Expected null with actual set is skipped. When both are null, the next branch passes the
        // check.
        if (!(expectedValue == null && actualValue != null)) {
            if (expectedValue == null) {
                failure = skippedOrPassed;
            }
            else if (actualValue == null) {
                failure = formatter.format(nullFailureFormat,
                        stateDescription,
                        String.format(expectedBoolean, expectedValue)).toString();
            }
            else if (!actualValue.equals(expectedValue)) {
                failure = formatter.format(failureFormat,
                        stateDescription,
                        String.format(expectedBoolean, expectedValue),
                        String.format(actualBoolean, actualValue)).toString();
            }
            else {
                failure = skippedOrPassed;
            }
        }
        else {
            failure = skippedOrPassed;
        }

        formatter.close();
        return failure;
    }

    /**
     * Compare two values of type String.
     *
     * @param stateDescription
     *            the description of the state
     * @param expectedValue
     *            the expected value
     * @param actualValue
     *            the actual value
     * @return a string listing the differences
     */
    public String reconcile(final String stateDescription, final String expectedValue, final String actualValue) {
        String failure;
        final Formatter formatter = new Formatter();

        if (!(expectedValue == null && actualValue != null)) {
            if (expectedValue == null) {
                failure = skippedOrPassed;
            }
            else if (actualValue == null) {
                failure = formatter.format(nullFailureFormat,
                        stateDescription,
                        String.format(expectedString, expectedValue)).toString();
            }
            else if (!actualValue.equals(expectedValue)) {
                failure = formatter.format(failureFormat,
                        stateDescription,
                        String.format(expectedString, expectedValue),
                        String.format(actualString, actualValue)).toString();
            }
            else {
                failure = skippedOrPassed;
            }
        }
        else {
            failure = skippedOrPassed;
        }

        formatter.close();
        return failure;
    }

    /**
     * Compare two values of type Integer.
     *
     * @param stateDescription
     *            the description of the state
     * @param expectedValue
     *            the expected value
     * @param actualValue
     *            the actual value
     * @return a string listing the differences
     */
    public String reconcile(final String stateDescription, final Integer expectedValue, final Integer actualValue) {
        String failure;
        final Formatter formatter = new Formatter();

        if (!(expectedValue == null && actualValue != null)) {
            if (expectedValue == null) {
                failure = skippedOrPassed;
            }
            else if (actualValue == null) {
                failure = formatter.format(nullFailureFormat,
                        stateDescription,
                        String.format(expectedNumeric, expectedValue)).toString();
            }
            else if (!actualValue.equals(expectedValue)) {
                failure = formatter.format(failureFormat,
                        stateDescription,
                        String.format(expectedNumeric, expectedValue),
                        String.format(actualNumeric, actualValue)).toString();
            }
            else {
                failure = skippedOrPassed;
            }
        }
        else {
            failure = skippedOrPassed;
        }

        formatter.close();
        return failure;
    }

    /**
     * Compare two values of type Long.
     *
     * @param stateDescription
     *            the description of the state
     * @param expectedValue
     *            the expected value
     * @param actualValue
     *            the actual value
     * @return a string listing the differences
     */
    public String reconcile(final String stateDescription, final Long expectedValue, final Long actualValue) {
        String failure;
        final Formatter formatter = new Formatter();

        if (!(expectedValue == null && actualValue != null)) {
            if (expectedValue == null) {
                failure = skippedOrPassed;
            } else if (actualValue == null) {
                failure = formatter.format(nullFailureFormat,
                        stateDescription,
                        String.format(expectedNumeric, expectedValue)).toString();
            }
            else if (!actualValue.equals(expectedValue)) {
                failure = formatter.format(failureFormat,
                        stateDescription,
                        String.format(expectedNumeric, expectedValue),
                        String.format(actualNumeric, actualValue)).toString();
            }
            else {
                failure = skippedOrPassed;
            }
        }
        else {
            failure = skippedOrPassed;
        }

        formatter.close();
        return failure;
    }


    /**
     * Compare two values of type Long representing dates
     *
     * @param stateDescription
     *            the description of the state
     * @param expectedValue
     *            the expected value
     * @param actualValue
     *            the actual value
     * @return a string listing the differences
     */
    public String reconcileLongDateRecent(final String stateDescription, final Long expectedValue, final Long actualValue) {
        String failure;
        final Formatter formatter = new Formatter();

        if (!(expectedValue == null && actualValue != null)) {
            if (expectedValue == null) {
                failure = skippedOrPassed;
            } else if (actualValue == null) {
                failure = formatter.format(nullFailureFormat, stateDescription, String.format(expectedNumeric, expectedValue)).toString();
            } else if (actualValue < expectedValue-acceptableVarience) {
                // The "<" suffix renders as, for example, "Expected: 100000<".
                failure = formatter.format(failureFormat, stateDescription, String.format(expectedNumeric+"<", expectedValue), String.format(actualNumeric, actualValue)).toString();
            } else {
                failure = skippedOrPassed;
            }
        }
        else {
            failure = skippedOrPassed;
        }

        formatter.close();
        return failure;
    }
}
