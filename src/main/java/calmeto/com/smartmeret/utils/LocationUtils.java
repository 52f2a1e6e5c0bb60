package calmeto.com.smartmeret.utils;

import android.location.Location;

/**
 * Chooses between location fixes: a new fix replaces the stored one when there is none yet, when
 * it is much newer, or when it is not much older and not less accurate (a newer, slightly less
 * accurate fix from the same provider also wins).
 */
public class LocationUtils {
    private static final long TWO_MINUTES = 2 * 60 * 1000;

    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }
        // This is positive when the new fix is newer, in ms.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        if (timeDelta > TWO_MINUTES) {
            return true;
        }
        if (timeDelta < -TWO_MINUTES) {
            return false;
        }
        float accuracyDelta = location.getAccuracy() - currentBestLocation.getAccuracy();
        // A lower accuracy value means a tighter fix. Within the two-minute window it wins
        // regardless of age.
        if (accuracyDelta < 0) {
            return true;
        }
        boolean sameProvider = location.getProvider() == null
                ? currentBestLocation.getProvider() == null
                : location.getProvider().equals(currentBestLocation.getProvider());
        // Otherwise the new fix must also be newer and either equally accurate or at most 200 m
        // worse from the same provider. For example, 30 s newer and 150 m worse from the same
        // provider wins.
        return timeDelta > 0 && (accuracyDelta == 0 || (accuracyDelta <= 200 && sameProvider));
    }
}
