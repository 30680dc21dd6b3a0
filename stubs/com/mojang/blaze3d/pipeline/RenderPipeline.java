// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** A description of how geometry is drawn; nothing here touches a GPU. */
public record RenderPipeline(ResourceLocation location, ResourceLocation vertexShader, ResourceLocation fragmentShader,
                             VertexFormat vertexFormat, VertexFormat.Mode mode, BlendFunction blend,
                             boolean cull, boolean depthWrite, DepthTestFunction depthTest, List<String> uniforms) {
    /** Shared settings a pipeline starts from: shaders, blend, vertex format and mode, and the uniforms its shaders read. */
    public record Snippet(ResourceLocation vertexShader, ResourceLocation fragmentShader, VertexFormat vertexFormat,
                          VertexFormat.Mode mode, BlendFunction blend, List<String> uniforms) {
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.vertexShader = snippet.vertexShader();
            builder.fragmentShader = snippet.fragmentShader();
            builder.vertexFormat = snippet.vertexFormat();
            builder.mode = snippet.mode();
            builder.blend = snippet.blend();
            builder.uniforms.addAll(snippet.uniforms());
        }
        return builder;
    }

    public static final class Builder {
        private ResourceLocation location;
        private ResourceLocation vertexShader;
        private ResourceLocation fragmentShader;
        private VertexFormat vertexFormat;
        private VertexFormat.Mode mode;
        private BlendFunction blend;
        private boolean cull = true;
        private boolean depthWrite = true;
        private DepthTestFunction depthTest = DepthTestFunction.LEQUAL_DEPTH_TEST;
        private final List<String> uniforms = new ArrayList<>();

        public Builder withLocation(ResourceLocation location) {
            this.location = location;
            return this;
        }

        public Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public Builder withDepthWrite(boolean depthWrite) {
            this.depthWrite = depthWrite;
            return this;
        }

        public Builder withDepthTestFunction(DepthTestFunction depthTest) {
            this.depthTest = depthTest;
            return this;
        }

        /**
         * Missing location, shaders, vertex format or mode pass through here as null; Minecraft's
         * builder throws an IllegalStateException instead.
         */
        public RenderPipeline build() {
            return new RenderPipeline(location, vertexShader, fragmentShader, vertexFormat, mode, blend, cull,
                    depthWrite, depthTest, List.copyOf(uniforms));
        }
    }
}
