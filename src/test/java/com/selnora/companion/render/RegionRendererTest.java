/*
 * Turns a region-info chat readout into a region in a Fabric example host, then counts the outline
 * vertices each frame draws as visibility, fill, a second region, the owner filter, position and
 * dimension change. One region gives 24 depth-tested line vertices and two give 48. Settings are
 * changed on CommonClass's shared config and set back before the next check.
 */
package com.selnora.companion.render;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnora.companion.CommonClass;
import com.selnora.companion.data.Region;
import com.selnora.companion.example.HostSession;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Region outlines through the Fabric world-render hook. */
class RegionRendererTest {
    /**
     * Prefix of the frame output entry that counts depth-tested line vertices; the expected count
     * is appended to it.
     */
    private static final String LINES = "selnora_companion_lines_depth_tested=";

    @Test
    void regionOutlinesFollowVisibilityDimensionRangeAndOwnership() throws Exception {
        HostSession session = new HostSession("fabric");
        // These system lines form one readout that the session turns into the region myhome with
        // owner Alex, which the later frames draw.
        session.run("tick", "system (FAWE) ----- Region Info -----",
                "system Region: myhome (type=cuboid, priority=0)",
                "system Bounds: (-5, -64, -5) -> (10, -50, 12)", "system Owners: Alex", "tick");
        assertTrue(session.run("frame").contains("vertices: none"), "hidden until the toggle key");

        assertTrue(session.run("key toggle_regions", "frame").contains(LINES + "24"));
        // Turning on face fill adds 24 quad vertices, four for each of the box's six faces,
        // alongside the name label in the world.
        CommonClass.getConfig().setRegionFillFaces(true);
        String filled = session.run("frame");
        assertTrue(filled.contains("selnora_companion_quads_depth_tested=24"), filled);
        assertTrue(filled.contains("[world] myhome"), filled);
        CommonClass.getConfig().setRegionFillFaces(false);

        // A second region owned by Zed doubles the outline count to 48; with the only-my-regions
        // filter on it falls back to 24, so only myhome counts as the player's.
        CommonClass.getRegionManager().addOrUpdateRegion(new Region("theirs", "cuboid", Region.OVERWORLD, 20, -64, 20, 30, 0, 30,
                List.of("Zed"), List.of()));
        assertTrue(session.run("frame").contains(LINES + "48"));
        CommonClass.getConfig().setShowOnlyMyRegions(true);
        assertTrue(session.run("frame").contains(LINES + "24"));
        CommonClass.getConfig().setShowOnlyMyRegions(false);

        // Moving far away hides the outlines, as does the nether even back at the origin; back in
        // the overworld, the second toggle press turns them off.
        assertTrue(session.run("move 5000 -60 5000", "frame").contains("vertices: none"));
        assertTrue(session.run("move 0 -60 0", "dimension the_nether", "frame").contains("vertices: none"));
        assertTrue(session.run("dimension overworld", "key toggle_regions", "frame").contains("vertices: none"));
    }
}
