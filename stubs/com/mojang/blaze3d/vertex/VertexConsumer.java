// Stand-in for Minecraft (the host can't be had here): plain replacement, only what this mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);

    default VertexConsumer setColor(float r, float g, float b, float a) {
        return this;
    }

    default VertexConsumer setNormal(float x, float y, float z) {
        return this;
    }
}
