// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

/**
 * A render type here is reduced to its name, which toString returns; the buffer size, pipeline,
 * crumbling, sorting and composite state arguments are all dropped.
 */
public class RenderType {
    private final String name;

    private RenderType(String name, int bufferSize, RenderPipeline pipeline) {
        this.name = name;
    }

    public static RenderType create(String name, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload,
                                    RenderPipeline pipeline, CompositeState state) {
        return new RenderType(name, bufferSize, pipeline);
    }

    public static RenderType create(String name, int bufferSize, RenderPipeline pipeline, CompositeState state) {
        return new RenderType(name, bufferSize, pipeline);
    }

    @Override
    public String toString() {
        return name;
    }

    public record CompositeState(boolean outline) {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState(outline);
            }
        }
    }
}
