package com.selnora.companion.render;

import net.minecraft.client.renderer.RenderType;

/**
 * Custom RenderTypes built on CVC pipelines.
 */
public final class CVCRenderTypes {

    /**
     * Holder for constants only; never instantiated.
     */
    private CVCRenderTypes() {}

    /** Translucent colored quads rendered without depth testing (x-ray on). */
    public static final RenderType QUADS_SEE_THROUGH = RenderType.create(
            "selnora_companion_quads_see_through",
            1536,
            false,
            true,
            CVCRenderPipelines.QUADS_SEE_THROUGH,
            RenderType.CompositeState.builder().createCompositeState(false));

    /** Translucent colored quads with depth testing (x-ray off). */
    public static final RenderType QUADS_DEPTH_TESTED = RenderType.create(
            "selnora_companion_quads_depth_tested",
            1536,
            false,
            true,
            CVCRenderPipelines.QUADS_DEPTH_TESTED,
            RenderType.CompositeState.builder().createCompositeState(false));

    /** Pick the quad RenderType based on whether x-ray is enabled. */
    public static RenderType quads(boolean seeThrough) {
        // Both quad types share the same size and flags and differ only in pipeline. Creating them
        // requires CVCRenderPipelines to be initialized when this class is first used.
        return seeThrough ? QUADS_SEE_THROUGH : QUADS_DEPTH_TESTED;
    }

    /** Lines rendered without depth testing (x-ray on). */
    public static final RenderType LINES_SEE_THROUGH = RenderType.create(
            "selnora_companion_lines_see_through",
            1536,
            CVCRenderPipelines.LINES_SEE_THROUGH,
            RenderType.CompositeState.builder().createCompositeState(false));

    /** Lines with depth testing (x-ray off). */
    public static final RenderType LINES_DEPTH_TESTED = RenderType.create(
            "selnora_companion_lines_depth_tested",
            1536,
            CVCRenderPipelines.LINES_DEPTH_TESTED,
            RenderType.CompositeState.builder().createCompositeState(false));

    /**
     * true selects the line type without depth testing, so lines show through blocks. false keeps
     * them hidden behind geometry.
     */
    public static RenderType lines(boolean seeThrough) {
        return seeThrough ? LINES_SEE_THROUGH : LINES_DEPTH_TESTED;
    }
}
