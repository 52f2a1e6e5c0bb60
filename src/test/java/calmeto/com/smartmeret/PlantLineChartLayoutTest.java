package calmeto.com.smartmeret;

import static org.junit.Assert.assertEquals;

import calmeto.com.smartmeret.bean.Kv;
import calmeto.com.smartmeret.bean.Morelinebean;
import calmeto.com.smartmeret.view.PlantLineChartLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The plant's day chart draws all its lines in one unit, chosen from the smallest value. */
public class PlantLineChartLayoutTest extends CloudTestBase {

    private static Morelinebean line(String... kw) {
        List<Kv> points = new ArrayList<>();
        // Points at 9.00, 10.00, … with values in kW.
        for (int i = 0; i < kw.length; i++) points.add(new Kv((9 + i) + ".00", kw[i]));
        Morelinebean bean = new Morelinebean();
        bean.setKv(points);
        return bean;
    }

    private static List<String> values(Morelinebean bean) {
        List<String> vals = new ArrayList<>();
        for (Kv kv : bean.getKv()) vals.add(kv.getVal());
        return vals;
    }

    @Test
    public void allLinesTakeTheUnitOfTheSmallestValueOnce() {
        PlantLineChartLayout chart = new PlantLineChartLayout(RuntimeEnvironment.getApplication());
        chart.initView1();
        Morelinebean generated = line("12.0", "30.0");
        Morelinebean sold = line("3.5", "20.0");
        List<Morelinebean> lines = Arrays.asList(generated, sold);

        // The chart converts the beans' values in place, so the beans are read afterwards.
        chart.reflash(lines);
        // 3.5 kW is under 10, so every line is shown in W, the 12 kW line too
        assertEquals("W", chart.getUnit());
        assertEquals(Arrays.asList("12000.0", "30000.0"), values(generated));
        assertEquals(Arrays.asList("3500.0", "20000.0"), values(sold));

        // a line toggled back on is drawn again as it is, not converted a second time
        chart.reflash(lines);
        assertEquals(Arrays.asList("12000.0", "30000.0"), values(generated));

        // a large plant: 12 000 kW is 12 MW
        Morelinebean large = line("12000.0", "25000.0");
        chart.reflash(Arrays.asList(large));
        // The smallest value, 12000 kW, is large enough for MW; values are divided by 1000.
        assertEquals("MW", chart.getUnit());
        assertEquals(Arrays.asList("12.0", "25.0"), values(large));
    }
}
