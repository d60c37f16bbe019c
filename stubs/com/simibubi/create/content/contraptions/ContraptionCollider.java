// Stand-in for Create's contraption collision passes; each counts its runs on the contraption.
package com.simibubi.create.content.contraptions;

public final class ContraptionCollider {
    private ContraptionCollider() {}

    public static void collideEntities(AbstractContraptionEntity contraption) { contraption.entityCollisions++; }

    public static boolean collideBlocks(AbstractContraptionEntity contraption) {
        contraption.blockCollisions++;
        return false;
    }
}
