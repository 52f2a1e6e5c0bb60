/*
 * Checks the home dashboard figures against values computed from cloud.state with Readings, summed
 * over plant ids 1 to 3. It also checks that leaving the home screen before its answers arrive
 * does not crash. Energy figures are compared as one-decimal strings. Income is the sum of each
 * plant's day generation times that plant's own unitProfit. Current power goes through
 * Utils.unitConversion, which gives both the number shown and the unit placed in its label.
 */
package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import calmeto.com.smartmeret.utils.Utils;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.Readings;

public class HomefragmentTest extends CloudTestBase {

    private static String text(BaseHomeAct home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private double sum(String series, LocalDate from, LocalDate to) {
        double sum = 0;
        // Plant ids 1 to 3 cover every plant the account holds in cloud.state, matching the 10 +
        // 30 + 5 kW capacity total checked below.
        for (int pid = 1; pid <= 3; pid++) {
            sum += Readings.plant(cloud.state, pid, series, from, to);
        }
        return sum;
    }

    private static String oneDecimal(double value) {
        // Locale.US keeps the decimal separator a dot whatever the machine's default locale is;
        // for example, 12.36 becomes "12.4".
        return String.format(Locale.US, "%.1f", value);
    }

    @Test
    public void dashboardShowsTheAccountsFigures() {
        BaseHomeAct home = signIn();
        // Both the day generation and capacity fields must be filled before comparing, since they
        // are filled in as the cloud's answers arrive.
        waitFor(() -> !text(home, R.id.sum_daygen_tv).isEmpty() && !text(home, R.id.capacity_sum_tv).isEmpty());

        LocalDate today = LocalDate.now();
        assertEquals(oneDecimal(sum("generated", today, today)), text(home, R.id.sum_daygen_tv));
        // The lifetime total is the sum of generation over the past ten years of readings, up to
        // today.
        assertEquals(oneDecimal(sum("generated", today.minusYears(10), today)), text(home, R.id.sum_totalgen_tv));
        assertEquals(oneDecimal(sum("purchased", today, today)) + " kWh", text(home, R.id.daypursum_tv));
        assertEquals(oneDecimal(sum("sold", today, today)) + " kWh", text(home, R.id.daysoldsum_tv));
        assertEquals(oneDecimal(sum("consumed", today, today)) + " kWh", text(home, R.id.dayconsum_tv));
        assertEquals(oneDecimal(sum("self", today, today)) + " kWh", text(home, R.id.selfconsum_tv));
        double income = 0;
        for (int pid = 1; pid <= 3; pid++) {
            JsonObject profit = cloud.state.getAsJsonArray("plants").get(pid - 1).getAsJsonObject().getAsJsonObject("profit");
            // The income is multiplied plant by plant because each plant carries its own
            // unitProfit; one price on the summed generation would give a different figure.
            income += Readings.plant(cloud.state, pid, "generated", today, today) * profit.get("unitProfit").getAsDouble();
        }
        assertEquals(oneDecimal(income), text(home, R.id.sum_dayinc_tv));
        assertEquals("\u00a5", text(home, R.id.unit_tv));
        // 10 + 30 + 5 kW installed
        assertEquals("45.0kW", text(home, R.id.capacity_sum_tv));

        double power = 0;
        for (int pid = 1; pid <= 3; pid++) {
            for (JsonObject inverter : Readings.devices(cloud.state, pid, Readings.INVERTER)) {
                power += Readings.powerNow(cloud.state, inverter.get("sn").getAsString());
            }
        }
        // Power is formatted to two decimals before conversion, and the converter returns the
        // value in [0] and its unit in [1].
        String[] shown = Utils.unitConversion(String.format(Locale.US, "%.2f", power), 0);
        assertEquals(shown[0], text(home, R.id.currentpower_tv));
        assertEquals(home.getString(R.string.current_power_no_unit) + "(" + shown[1] + ")", text(home, R.id.current_power_desc));
    }

    @Test
    public void leavingTheHomeScreenBeforeItsFiguresArriveIsNoCrash() {
        // The test logs in through the login screen instead of signIn so it can catch the intent
        // for the home screen before that screen exists.
        LoginAct login = openLogin("solar", "solar123");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).peekNextStartedActivity();
        // the cloud answers only once the home screen is gone
        synchronized (cloud) {
            // The home screen is created and destroyed while the lock is held, so all of its
            // requests are still waiting when it is gone.
            Robolectric.buildActivity(BaseHomeAct.class, home).setup().pause().stop().destroy();
        }
        // Waits for the held answers to be delivered to the destroyed screen; the test passes if
        // nothing throws while they are handled.
        answered();
    }
}
