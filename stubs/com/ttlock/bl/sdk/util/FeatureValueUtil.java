// Stand-in for the lock SDK's feature check (not served here): reads the feature bits that the
// simulated lock put into its lockData.
package com.ttlock.bl.sdk.util;

public class FeatureValueUtil {
    public static boolean isSupportFeature(String lockData, int feature) {
        String[] fields = String.valueOf(lockData).split("\\|");
        return fields.length > 1 && (Long.parseUnsignedLong(fields[1], 16) >>> feature & 1) == 1;
    }
}
