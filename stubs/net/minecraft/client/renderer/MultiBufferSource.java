// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.joml.Matrix4f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Counts the vertices written per render type; endBatch "draws" them into the drawn tally. */
    class BufferSource implements MultiBufferSource {
        private final Map<String, Integer> pending = new LinkedHashMap<>();
        private final Map<String, Integer> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            String name = renderType.toString();
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                    pending.merge(name, 1, Integer::sum);
                    return this;
                }
            };
        }

        public void endBatch() {
            pending.forEach((name, count) -> drawn.merge(name, count, Integer::sum));
            pending.clear();
        }

        /** Vertices drawn per render type since the last call; clears the tally. */
        public Map<String, Integer> takeDrawn() {
            Map<String, Integer> result = new LinkedHashMap<>(drawn);
            drawn.clear();
            return result;
        }
    }
}
