// Stand-in for Material's ShapeAppearanceModel, which is not served here: the corner treatments and
// sizes and the edges of a shape, made with its Builder. Corners default to size 0.
package com.google.android.material.shape;

import androidx.annotation.NonNull;

/**
 * Builder collects the four corner treatments, four corner sizes and four edges. build() copies
 * them into the model, and toBuilder() copies them back out, so a model is changed by calling
 * toBuilder, a setter, then build. Only the corner sizes can be read back: the treatments and
 * edges are stored but have no getters here, unlike Material's model.
 */
public class ShapeAppearanceModel {
    private final CornerTreatment topLeftCorner;
    private final CornerTreatment topRightCorner;
    private final CornerTreatment bottomRightCorner;
    private final CornerTreatment bottomLeftCorner;
    private final CornerSize topLeftCornerSize;
    private final CornerSize topRightCornerSize;
    private final CornerSize bottomRightCornerSize;
    private final CornerSize bottomLeftCornerSize;
    private final EdgeTreatment topEdge;
    private final EdgeTreatment rightEdge;
    private final EdgeTreatment bottomEdge;
    private final EdgeTreatment leftEdge;

    private ShapeAppearanceModel(Builder builder) {
        topLeftCorner = builder.topLeftCorner;
        topRightCorner = builder.topRightCorner;
        bottomRightCorner = builder.bottomRightCorner;
        bottomLeftCorner = builder.bottomLeftCorner;
        topLeftCornerSize = builder.topLeftCornerSize;
        topRightCornerSize = builder.topRightCornerSize;
        bottomRightCornerSize = builder.bottomRightCornerSize;
        bottomLeftCornerSize = builder.bottomLeftCornerSize;
        topEdge = builder.topEdge;
        rightEdge = builder.rightEdge;
        bottomEdge = builder.bottomEdge;
        leftEdge = builder.leftEdge;
    }

    @NonNull
    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.topLeftCorner = topLeftCorner;
        builder.topRightCorner = topRightCorner;
        builder.bottomRightCorner = bottomRightCorner;
        builder.bottomLeftCorner = bottomLeftCorner;
        builder.topLeftCornerSize = topLeftCornerSize;
        builder.topRightCornerSize = topRightCornerSize;
        builder.bottomRightCornerSize = bottomRightCornerSize;
        builder.bottomLeftCornerSize = bottomLeftCornerSize;
        builder.topEdge = topEdge;
        builder.rightEdge = rightEdge;
        builder.bottomEdge = bottomEdge;
        builder.leftEdge = leftEdge;
        return builder;
    }

    @NonNull
    public CornerSize getTopLeftCornerSize() {
        return topLeftCornerSize;
    }

    @NonNull
    public CornerSize getTopRightCornerSize() {
        return topRightCornerSize;
    }

    @NonNull
    public CornerSize getBottomRightCornerSize() {
        return bottomRightCornerSize;
    }

    @NonNull
    public CornerSize getBottomLeftCornerSize() {
        return bottomLeftCornerSize;
    }

    public static final class Builder {
        /**
         * Material's builder starts each corner as a RoundedCornerTreatment; here it is a plain
         * CornerTreatment, which nothing reads back.
         */
        private CornerTreatment topLeftCorner = new CornerTreatment();
        private CornerTreatment topRightCorner = new CornerTreatment();
        private CornerTreatment bottomRightCorner = new CornerTreatment();
        private CornerTreatment bottomLeftCorner = new CornerTreatment();
        private CornerSize topLeftCornerSize = new AbsoluteCornerSize(0);
        private CornerSize topRightCornerSize = new AbsoluteCornerSize(0);
        private CornerSize bottomRightCornerSize = new AbsoluteCornerSize(0);
        private CornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0);
        private EdgeTreatment topEdge = new EdgeTreatment();
        private EdgeTreatment rightEdge = new EdgeTreatment();
        private EdgeTreatment bottomEdge = new EdgeTreatment();
        private EdgeTreatment leftEdge = new EdgeTreatment();

        public Builder() {
        }

        @NonNull
        public Builder setTopLeftCorner(@NonNull CornerTreatment topLeftCorner) {
            this.topLeftCorner = topLeftCorner;
            return this;
        }

        @NonNull
        public Builder setTopRightCorner(@NonNull CornerTreatment topRightCorner) {
            this.topRightCorner = topRightCorner;
            return this;
        }

        @NonNull
        public Builder setBottomRightCorner(@NonNull CornerTreatment bottomRightCorner) {
            this.bottomRightCorner = bottomRightCorner;
            return this;
        }

        @NonNull
        public Builder setBottomLeftCorner(@NonNull CornerTreatment bottomLeftCorner) {
            this.bottomLeftCorner = bottomLeftCorner;
            return this;
        }

        @NonNull
        public Builder setTopLeftCornerSize(@NonNull CornerSize cornerSize) {
            topLeftCornerSize = cornerSize;
            return this;
        }

        @NonNull
        public Builder setTopRightCornerSize(@NonNull CornerSize cornerSize) {
            topRightCornerSize = cornerSize;
            return this;
        }

        @NonNull
        public Builder setBottomRightCornerSize(@NonNull CornerSize cornerSize) {
            bottomRightCornerSize = cornerSize;
            return this;
        }

        @NonNull
        public Builder setBottomLeftCornerSize(@NonNull CornerSize cornerSize) {
            bottomLeftCornerSize = cornerSize;
            return this;
        }

        @NonNull
        public Builder setTopEdge(@NonNull EdgeTreatment topEdge) {
            this.topEdge = topEdge;
            return this;
        }

        @NonNull
        public Builder setRightEdge(@NonNull EdgeTreatment rightEdge) {
            this.rightEdge = rightEdge;
            return this;
        }

        @NonNull
        public Builder setBottomEdge(@NonNull EdgeTreatment bottomEdge) {
            this.bottomEdge = bottomEdge;
            return this;
        }

        @NonNull
        public Builder setLeftEdge(@NonNull EdgeTreatment leftEdge) {
            this.leftEdge = leftEdge;
            return this;
        }

        @NonNull
        public ShapeAppearanceModel build() {
            return new ShapeAppearanceModel(this);
        }
    }
}
