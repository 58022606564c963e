/*
 * Exercises CmParentValidator, CmChildValidator and CmReconciler through two small validators over
 * maps of device fields. DeviceValidator verifies mac itself and registers a FieldValidator child
 * for name and mode that shares its formatter; the parent's validate() throws an AssertionError
 * whose message says "VALIDATION FAILED", or "VALIDATION PASSED: (known issues to be regressed)"
 * when only known issues were recorded. A child's validate() called alone returns its difference
 * text instead. The reconciler tests pin that text: field padded to 55 characters, the expected
 * part, two tabs, the actual part.
 */
package com.evdatra.qa.framework.validator;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.testng.annotations.Test;

public class CmValidatorTest {

    /** Compares one field of an expected and an actual device. */
    private static class FieldValidator extends CmChildValidator {
        /**
         * The field is both the validator's name and the key read from both maps.
         */
        private final String field;
        private final Map<String, String> expected;
        private final Map<String, String> actual;

        FieldValidator(String field, Map<String, String> expected, Map<String, String> actual,
                CmLogFormatter formatter) {
            super(field, formatter);
            this.field = field;
            this.expected = expected;
            this.actual = actual;
        }

        @Override
        protected void executeVerifications() {
            verify(field, expected.get(field), actual.get(field));
            // A known issue is recorded on top of the verify whenever the expected map's "issue"
            // entry names this field.
            if (field.equals(expected.get("issue"))) {
                addKnownIssue(field + " is reported late");
            }
        }

        @Override
        protected boolean actualExists() {
            // A null map stands for a missing device; with a null actual the output contains
            // "Actual 'mode' exists".
            return actual != null;
        }

        @Override
        protected boolean expectedExists() {
            return expected != null;
        }
    }

    private static class DeviceValidator extends CmParentValidator {
        private final Map<String, String> expected;
        private final Map<String, String> actual;

        DeviceValidator(Map<String, String> expected, Map<String, String> actual) {
            // Children get the parent's formatter, so their lines go into the parent's report.
            super("device");
            this.expected = expected;
            this.actual = actual;
            for (String field : Arrays.asList("name", "mode")) {
                addChildValidator(new FieldValidator(field, expected, actual, getFormatter()));
            }
        }

        @Override
        protected void executeVerifications() {
            verify("mac", expected.get("mac"), actual.get("mac"));
        }

        @Override
        protected boolean actualExists() {
            return actual != null;
        }

        @Override
        protected boolean expectedExists() {
            return expected != null;
        }
    }

    private static Map<String, String> device(String mode) {
        Map<String, String> device = new HashMap<String, String>();
        device.put("mac", "00:1a:2b:3c:4d:01");
        device.put("name", "AP01");
        device.put("mode", mode);
        return device;
    }

    /** Validates the mode field as a child directly under a parent does. */
    private static String validateField(Map<String, String> expected, Map<String, String> actual) {
        CmLogFormatter formatter = CmLogFormatter.getInstance();
        // Raises the shared formatter's indent as a parent would before its children;
        // childDifferenceFailsTheParent expects the line to open with four spaces.
        formatter.incrementIndent(2);
        return new FieldValidator("mode", expected, actual, formatter).validate();
    }

    @Test
    public void allEqualPasses() {
        // No assertion: the test passes as long as validate() does not throw.
        new DeviceValidator(device("router"), device("router")).validate();
    }

    @Test
    public void childDifferenceFailsTheParent() {
        AssertionError failure = expectThrows(AssertionError.class,
                () -> new DeviceValidator(device("router"), device("ap")).validate());
        assertTrue(failure.getMessage().contains("VALIDATION FAILED"), failure.getMessage());

        String difference = validateField(device("router"), device("ap"));
        // For example "mode" padded to 55 columns, then "Expected: router", two tabs, "Actual: ap"
        // and a line separator.
        assertEquals(difference, String.format("    %-55s%s\t\t%s%n", "mode", "Expected: router", "Actual: ap"));
    }

    @Test
    public void missingActualFails() {
        AssertionError failure = expectThrows(AssertionError.class,
                () -> new DeviceValidator(device("router"), null).validate());
        assertTrue(failure.getMessage().contains("VALIDATION FAILED"), failure.getMessage());
        String missing = validateField(device("router"), null);
        assertTrue(missing.contains("Actual 'mode' exists"), missing);
    }

    @Test
    public void knownIssueAloneFails() {
        Map<String, String> expected = device("router");
        // Both maps are equal so no field differs; the known issue alone still makes validate()
        // throw, with the PASSED message.
        expected.put("issue", "mode");
        Map<String, String> actual = device("router");
        actual.put("issue", "mode");
        AssertionError failure = expectThrows(AssertionError.class,
                () -> new DeviceValidator(expected, actual).validate());
        assertTrue(failure.getMessage().contains("VALIDATION PASSED: (known issues to be regressed)"),
                failure.getMessage());
    }

    @Test
    public void nullExpectedSkipsAndNullActualFails() {
        CmReconciler reconciler = new CmReconciler();
        // A null expected value is skipped (empty string) whatever the actual value; only a null
        // actual against a non-null expected is a difference.
        assertEquals(reconciler.reconcile("mode", (String) null, "ap"), "");
        assertEquals(reconciler.reconcile("online", (Boolean) null, true), "");
        assertEquals(reconciler.reconcile("mode", "ap", (String) null),
                String.format("%-55s%s\t\tActual: value is null", "mode", "Expected: ap"));
        assertTrue(reconciler.reconcile("uptime", 5L, (Long) null).endsWith("Actual: value is null"));
        // Both null is also no difference.
        assertEquals(reconciler.reconcile("clients", (Integer) null, (Integer) null), "");
    }

    @Test
    public void recentDateMayTrailByTolerance() {
        CmReconciler reconciler = new CmReconciler();
        // Actual may trail expected by up to 5000 with no upper limit: 95000 and 250000 pass
        // against 100000, while 94999 fails with "Expected: 100000<".
        assertEquals(reconciler.reconcileLongDateRecent("seen", 100000L, 95000L), "");
        assertEquals(reconciler.reconcileLongDateRecent("seen", 100000L, 250000L), "");
        assertEquals(reconciler.reconcileLongDateRecent("seen", 100000L, 94999L),
                String.format("%-55s%s\t\t%s", "seen", "Expected: 100000<", "Actual: 94999"));
    }

    @Test
    public void listsCompareInOrder() {
        CmReconciler reconciler = new CmReconciler();
        // Lists compare element by element in order, so the same items swapped differ; each
        // element is printed followed by a space.
        assertEquals(reconciler.reconcile("macs", Arrays.asList("a", "b"), Arrays.asList("a", "b")), "");
        // A null expected list is skipped, as for single values.
        assertEquals(reconciler.reconcile("macs", null, Arrays.asList("a")), "");
        assertEquals(reconciler.reconcile("macs", Arrays.asList("a", "b"), Arrays.asList("b", "a")),
                String.format("%-55s%s\t\t%s", "macs", "Expected: a b ", "Actual: b a "));
        assertEquals(reconciler.reconcile("macs", Arrays.asList("a"), null),
                String.format("%-55s%s\t\tActual: value is null", "macs", "Expected: a "));
    }
}
