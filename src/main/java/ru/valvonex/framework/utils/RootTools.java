/*
 * Runs a fixed set of root-detection tests once, when the singleton INSTANCE is first used, and
 * keeps each result for later queries. Each RootTest constant supplies acquireTestResult, and all
 * but the build-tag test pass a list of paths, package names or activities to
 * acquireTestResultsOnePositive together with a PositiveCheck strategy that tests one value and
 * labels it. A result is a pair of a positive flag and the labels of the values that matched. The
 * constructor stores every pair in an EnumMap and marks the device rooted if any test came back
 * positive.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Pair;

import com.zendevia.asyncmvp.core.Presenter;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public enum RootTools {
    /**
     * The enum constant is built when the enum is first used, so Presenter must already supply an
     * application context by then; the tests run only here, and later calls return these stored
     * answers without checking again.
     */
    INSTANCE(Presenter.getInst().getApplicationContext());

    /**
     * Keyed by test, in declaration order because it is an EnumMap; each value holds the positive
     * flag first and the detail strings second.
     */
    private final Map<RootTest, Pair<Boolean, String[]>> ROOT_TESTS_RESULTS =
            new EnumMap<>(RootTest.class);
    private final boolean isRooted;

    private RootTools(final Context context) {
        final PackageManager packageManager = context.getPackageManager();

        boolean isRootFound = false;

        // Every test runs even after one is positive, so the map always holds a result for each
        // constant; a single positive result makes isRooted true regardless of isFatal.
        for (final RootTest test : RootTest.values()) {
            final Pair<Boolean, String[]> testResult = test.acquireTestResult(packageManager);
            ROOT_TESTS_RESULTS.put(test, testResult);
            if (testResult.first) {
                isRootFound = true;
            }
        }

        isRooted = isRootFound;
    }

    /**
     * Returns the field itself rather than a copy, so a caller that modifies the map changes the
     * stored results.
     */
    public Map<RootTest, Pair<Boolean, String[]>> getRootTestResults() {
        return ROOT_TESTS_RESULTS;
    }

    public boolean isRooted() {
        return isRooted;
    }

    @SuppressWarnings("unused")
    public enum RootTest {
        ANDROID_BUILD_CONTAINS_TEST_KEYS() {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(final PackageManager packageManager) {
                // The detail array always holds the raw tag string, even when the test is
                // negative, so it can contain a null element when Build.TAGS is null.
                return new Pair<>(Build.TAGS != null && Build.TAGS.contains(Constants.TEST_KEYS),
                        new String[]{Build.TAGS});
            }
        },
        SUPERUSER_APK_EXIST(true) {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(final PackageManager packageManager) {
                return acquireTestResultsOnePositive(packageManager, Constants.SU_APK_FILE_NAMES,
                        CheckStrategies.FILE_EXIST);
            }
        },
        SU_PACKAGE_INSTALLED() {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(final PackageManager packageManager) {
                return acquireTestResultsOnePositive(packageManager, Constants.SU_PACKAGE_NAMES,
                        CheckStrategies.PACKAGE_EXIST);
            }
        },
        SU_SETTINGS_ACTIVITY_EXIST() {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(final PackageManager packageManager) {
                // Collects the activities declared by the system settings package and flags any
                // whose class name contains "superuser"; if that package is not installed the
                // result is negative with an explanatory label instead of an exception.
                Pair<Boolean, String[]> testResult;
                try {
                    final ActivityInfo[] activities = packageManager.getPackageInfo(
                            Constants.ANDROID_SETTINGS_PACKAGE_NAME,
                            PackageManager.GET_ACTIVITIES
                    ).activities;

                    testResult = acquireTestResultsOnePositive(packageManager, activities,
                            CheckStrategies.SU_ACTIVITY);
                } catch (PackageManager.NameNotFoundException e) {
                    testResult = new Pair<>(false, new String[]{Constants.ANDROID_SETTINGS_PACKAGE_NAME + " package absent"});
                }

                return testResult;
            }
        },
        SU_BINARY_EXIST() {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(final PackageManager packageManager) {
                return acquireTestResultsOnePositive(packageManager, Constants.SU_BINARY_FILE_NAMES,
                        CheckStrategies.FILE_EXIST);
            }
        },
        OTA_CERTS_ABSENT() {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(final PackageManager packageManager) {
                // Inverted check: the test is positive when the OTA certificate file is missing.
                return acquireTestResultsOnePositive(packageManager, Constants.ETC_SECURITY_OTACERTS_ZIP,
                        CheckStrategies.FILE_ABSENT);
            }
        },
        DATA_DIR_READABLE() {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(final PackageManager packageManager) {
                // The strategy used here tests File.canRead, so this test is positive when the app
                // can read /data/.
                return acquireTestResultsOnePositive(packageManager, Constants.NOT_READABLE_DIRS_NAMES,
                        CheckStrategies.DIR_NOT_READABLE);
            }
        },
        SYSTEM_DIRECTORIES_WRITABLE() {
            @Override
            public Pair<Boolean, String[]> acquireTestResult(final PackageManager packageManager) {
                // Positive for each listed directory the app can write to, and the detail array
                // names exactly those directories, for example ["/system/"] if only that one is
                // writable.
                return acquireTestResultsOnePositive(packageManager, Constants.SYSTEM_DIRECTORIES,
                        CheckStrategies.DIR_WRITABLE);
            }
        };

        /**
         * The no-argument constructor sets true and the one explicit argument is also true, so
         * every constant currently has this flag set.
         */
        public final boolean isFatal;

        RootTest(final boolean fatal) {
            this.isFatal = fatal;
        }

        RootTest() {
            this.isFatal = true;
        }


        /**
         * Applies one strategy to every value and reports positive if at least one check succeeds;
         * the detail array lists the labels of the successful values in input order. Example: if
         * only "/system/xbin/su" of the twelve su paths exists, the result is (true,
         * ["/system/xbin/su"]); an empty input gives (false, []).
         */
        private static <T> Pair<Boolean, String[]> acquireTestResultsOnePositive(
                final PackageManager packageManager,
                final T[] testValues,
                final PositiveCheck<T> checkStrategy
        ) {
            boolean isTestPositive = false;

            final List<String> testPositiveNames = new ArrayList<>(testValues.length);
            for (final T testValue : testValues) {
                try {
                    if (checkStrategy.isCheckPositive(packageManager, testValue)) {

                        isTestPositive = true;
                        testPositiveNames.add(checkStrategy.getComment(testValue));
                    }
                } catch (Exception e) {
                    // A check that fails counts as negative
                }
            }

            return new Pair<>(isTestPositive, testPositiveNames.toArray(new String[testPositiveNames.size()]));
        }

        /**
         * Fallback for a constant without its own override, giving a negative result labelled with
         * the constant's name followed by " not implemented.".
         */
        public Pair<Boolean, String[]> acquireTestResult(final PackageManager packageManager) {
            return new Pair<>(false, new String[]{name() + " not implemented."});
        }

        /**
         * Strategy pair: a predicate deciding whether one value counts as evidence of root, and
         * the label recorded for it when it does.
         */
        private interface PositiveCheck<T> {
            boolean isCheckPositive(final PackageManager packageManager, final T testValue);

            String getComment(final T testValue);
        }

        /**
         * Inputs for the tests, kept as arrays, including one-element arrays, so every list can go
         * through the same helper.
         */
        private static class Constants {
            private static final String TEST_KEYS = "test-keys";

            private static final String ANDROID_SETTINGS_PACKAGE_NAME = "com.android.settings";

            private static final String[] ETC_SECURITY_OTACERTS_ZIP = {
                    "/etc/security/otacerts.zip"
            };

            private static final String SUPERUSER_APK = "/system/app/Superuser.apk";
            private static final String[] SU_APK_FILE_NAMES = {
                    SUPERUSER_APK
            };

            private static final String[] SYSTEM_DIRECTORIES = {
                    "/system/bin/",
                    "/system/sbin/",
                    "/system/xbin/",
                    "/system/",
                    "/vendor/bin/",
                    "/data/",
                    "/proc/",
                    "/sbin/",
                    "/dev/",
                    "/etc/",
                    "/sys/",
                    "/"
            };

            private static final String[] NOT_READABLE_DIRS_NAMES = {
                    "/data/"
            };

            private static final String[] SU_BINARY_FILE_NAMES = {
                    "/system/usr/we-need-root/su-backup",
                    "/system/bin/failsafe/su",
                    "/system/bin/.ext/.su",
                    "/system/bin/su",
                    "/system/sd/xbin/su",
                    "/system/xbin/mu",
                    "/system/xbin/su",
                    "/system/su",
                    "/data/local/xbin/su",
                    "/data/local/bin/su",
                    "/data/local/su",
                    "/sbin/su",
            };

            private static final String[] SU_PACKAGE_NAMES = {
                    "com.zachspong.temprootremovejb",
                    "com.ramdroid.appquarantine",
                    "com.koushikdutta.superuser",
                    "com.thirdparty.superuser",
                    "eu.chainfire.supersu.pro",
                    "com.noshufou.android.su",
                    "eu.chainfire.supersu"
            };

            private static final String[] FORBIDDEN_EXECUTABLES = {
                    "su",
                    "busybox"
            };
        }

        private static class CheckStrategies {
            /**
             * Passes the value to ShellUtils.isShellExecutable and labels a match with the value
             * itself.
             */
            private final static PositiveCheck<String> EXEC_SUCCESSFUL = new PositiveCheck<String>() {
                @Override
                public boolean isCheckPositive(final PackageManager packageManager, final String testValue) {
                    return ShellUtils.isShellExecutable(testValue);
                }

                @Override
                public String getComment(final String testValue) {
                    return testValue;
                }
            };

            /**
             * Uses File.canWrite on the given path, so the result depends on the app's own
             * permissions for that directory.
             */
            private final static PositiveCheck<String> DIR_WRITABLE = new PositiveCheck<String>() {
                @Override
                public boolean isCheckPositive(final PackageManager packageManager, final String testValue) {
                    final File file = new File(testValue);
                    return file.canWrite();
                }

                @Override
                public String getComment(final String testValue) {
                    return testValue;
                }
            };

            /**
             * Positive when File.canRead succeeds for the path, labelled with the path.
             */
            private final static PositiveCheck<String> DIR_NOT_READABLE = new PositiveCheck<String>() {
                @Override
                public boolean isCheckPositive(final PackageManager packageManager, final String testValue) {
                    final File file = new File(testValue);
                    return file.canRead();
                }

                @Override
                public String getComment(final String testValue) {
                    return testValue;
                }
            };

            private final static PositiveCheck<String> PACKAGE_EXIST = new PositiveCheck<String>() {
                @Override
                public boolean isCheckPositive(final PackageManager packageManager, final String testValue) {
                    // A package counts as installed when getPackageInfo returns without
                    // NameNotFoundException; any other exception reaches the helper's catch and
                    // counts as negative.
                    try {
                        packageManager.getPackageInfo(testValue, PackageManager.GET_ACTIVITIES);
                    } catch (PackageManager.NameNotFoundException e) {
                        return false;
                    }

                    return true;
                }

                @Override
                public String getComment(final String testValue) {
                    return testValue;
                }
            };

            /**
             * The reverse of FILE_EXIST: positive when nothing exists at the path.
             */
            private final static PositiveCheck<String> FILE_ABSENT = new PositiveCheck<String>() {
                @Override
                public boolean isCheckPositive(final PackageManager packageManager, final String testValue) {
                    return !(new File(testValue).exists());
                }

                @Override
                public String getComment(final String testValue) {
                    return testValue;
                }
            };

            private final static PositiveCheck<String> FILE_EXIST = new PositiveCheck<String>() {
                @Override
                public boolean isCheckPositive(final PackageManager packageManager, final String testValue) {
                    return new File(testValue).exists();
                }

                @Override
                public String getComment(final String testValue) {
                    return testValue;
                }
            };

            /**
             * Compares against the activity's class name with a case-sensitive substring test, so
             * "SuperUser" would not match, and the full class name becomes the label.
             */
            private final static PositiveCheck<ActivityInfo> SU_ACTIVITY = new PositiveCheck<ActivityInfo>() {
                @Override
                public boolean isCheckPositive(
                        final PackageManager packageManager,
                        final ActivityInfo testValue
                ) {
                    return testValue.name.contains("superuser");
                }

                @Override
                public String getComment(final ActivityInfo testValue) {
                    return testValue.name;
                }
            };

        }
    }
}
