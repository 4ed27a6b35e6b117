// Stand-in for Minecraft's com.mojang.renderpearl.api.pipeline.RenderPipeline (client rendering), written from the mod's callers.
package com.mojang.renderpearl.api.pipeline;

import net.minecraft.resources.Identifier;

public final class RenderPipeline {
    private final Identifier location;

    private RenderPipeline(Identifier location) {
        this.location = location;
    }

    public static Builder builder(Snippet... snippets) {
        return new Builder();
    }

    /** Shared settings a pipeline starts from. */
    public static final class Snippet {
    }

    public static final class Builder {
        private Identifier location;

        public Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public Builder withFragmentShader(Identifier shader) {
            return this;
        }

        public Builder withShaderDefine(String name, float value) {
            return this;
        }

        public RenderPipeline build() {
            return new RenderPipeline(location);
        }
    }
}
