// Stand-in for Minecraft's com.mojang.renderpearl.api.pipeline.RenderPipeline (client rendering), written from the mod's callers.
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private RenderPipeline() {
    }

    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    /** Shared settings a pipeline starts from. */
    public static final class Snippet {
    }

    public static final class Builder {
        public Builder withLocation(Identifier location) {
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            return this;
        }

        public Builder withShaderDefine(String name, float value) {
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline();
        }
    }
}
