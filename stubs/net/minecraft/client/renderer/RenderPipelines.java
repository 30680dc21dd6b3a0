// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

import java.util.List;

/** The shared snippets that the game's own pipelines start from. */
public final class RenderPipelines {
    public static final RenderPipeline.Snippet DEBUG_FILLED_SNIPPET = new RenderPipeline.Snippet(
            ResourceLocation.withDefaultNamespace("core/position_color"),
            ResourceLocation.withDefaultNamespace("core/position_color"),
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, BlendFunction.TRANSLUCENT,
            List.of("DynamicTransforms", "Projection"));
    public static final RenderPipeline.Snippet LINES_SNIPPET = new RenderPipeline.Snippet(
            ResourceLocation.withDefaultNamespace("core/rendertype_lines"),
            ResourceLocation.withDefaultNamespace("core/rendertype_lines"),
            DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, BlendFunction.TRANSLUCENT,
            List.of("DynamicTransforms", "Projection", "Fog", "Globals"));

    private RenderPipelines() {
    }
}
