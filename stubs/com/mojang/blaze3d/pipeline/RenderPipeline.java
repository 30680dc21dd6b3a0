// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/** A description of how geometry is drawn; nothing here touches a GPU. */
public record RenderPipeline(ResourceLocation location, ResourceLocation vertexShader, ResourceLocation fragmentShader,
                             VertexFormat vertexFormat, VertexFormat.Mode mode, BlendFunction blend,
                             boolean cull, boolean depthWrite, DepthTestFunction depthTest) {
    public static Builder builder() {
        return new Builder();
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

        public Builder withLocation(ResourceLocation location) {
            this.location = location;
            return this;
        }

        public Builder withVertexShader(ResourceLocation shader) {
            this.vertexShader = shader;
            return this;
        }

        public Builder withFragmentShader(ResourceLocation shader) {
            this.fragmentShader = shader;
            return this;
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.Mode mode) {
            this.vertexFormat = format;
            this.mode = mode;
            return this;
        }

        public Builder withBlend(BlendFunction blend) {
            this.blend = blend;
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

        public RenderPipeline build() {
            return new RenderPipeline(location, vertexShader, fragmentShader, vertexFormat, mode, blend, cull,
                    depthWrite, depthTest);
        }
    }
}
