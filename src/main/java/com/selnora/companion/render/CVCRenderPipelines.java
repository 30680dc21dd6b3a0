package com.selnora.companion.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.ResourceLocation;

/**
 * Pipeline descriptions for the overlay render types: translucent position+colour quads and
 * position+colour+normal lines, each with and without a depth test. Building them needs no GPU.
 */
public final class CVCRenderPipelines {
    public static final RenderPipeline QUADS_SEE_THROUGH = quads("quads_see_through", DepthTestFunction.NO_DEPTH_TEST);
    public static final RenderPipeline QUADS_DEPTH_TESTED = quads("quads_depth_tested", DepthTestFunction.LEQUAL_DEPTH_TEST);
    public static final RenderPipeline LINES_SEE_THROUGH = lines("lines_see_through", DepthTestFunction.NO_DEPTH_TEST);
    public static final RenderPipeline LINES_DEPTH_TESTED = lines("lines_depth_tested", DepthTestFunction.LEQUAL_DEPTH_TEST);

    private CVCRenderPipelines() {
    }

    /** Loads this class, so the pipelines are built during init rather than on first render. */
    public static void touch() {
    }

    private static RenderPipeline quads(String name, DepthTestFunction depthTest) {
        return base(RenderPipeline.builder(RenderPipelines.DEBUG_FILLED_SNIPPET), name, depthTest).build();
    }

    private static RenderPipeline lines(String name, DepthTestFunction depthTest) {
        return base(RenderPipeline.builder(RenderPipelines.LINES_SNIPPET), name, depthTest).build();
    }

    private static RenderPipeline.Builder base(RenderPipeline.Builder builder, String name, DepthTestFunction depthTest) {
        return builder
                .withLocation(ResourceLocation.fromNamespaceAndPath("selnora_companion", "pipeline/" + name))
                .withCull(false)
                .withDepthWrite(false)
                .withDepthTestFunction(depthTest);
    }
}
