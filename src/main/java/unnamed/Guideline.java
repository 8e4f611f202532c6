/*
 * Lays out a zero-thickness line across its parent, positioned on one axis by a single anchor:
 * orientation 1 uses xAnchor and spans the parent's height, orientation 0 uses yAnchor and spans
 * its width. addToSolver gives the solver a fixed value from setMargin, an offset from the
 * parent's begin or end anchor, or a percent row; applyToSolver then copies the resolved position
 * into x or y. The dirty flag marks a pending fixed value until addToSolver consumes it.
 */
package unnamed;

public final class Guideline extends LayoutWidget {
    /**
     * -1 marks percent and both margins as unset; addToSolver tests startMargin, then endMargin,
     * then percent, so the first one set wins.
     */
    public float percent = -1.0f;
    public int orientation;
    public int startMargin = -1;
    public int endMargin = -1;
    public Anchor anchor = this.yAnchor;
    public boolean dirty;

    /**
     * anchor becomes the only entry in anchors and fills every anchorSlots entry, so any slot
     * lookup yields the positioning anchor.
     */
    public Guideline() {
        this.orientation = 0;
        this.anchors.clear();
        this.anchors.add(this.anchor);
        int length = this.anchorSlots.length;
        for (int i = 0; i < length; i++) {
            this.anchorSlots[i] = this.anchor;
        }
    }

    @Override // unnamed.LayoutWidget
    public final void applyToSolver(EquationSystem linearSystem, boolean optimize) {
        if (this.parent == null) {
            return;
        }
        int position = EquationSystem.resolvedValue(this.anchor);
        if (this.orientation == 1) {
            this.x = position;
            this.y = 0;
            setHeight(this.parent.getHeight());
            setWidth(0);
            return;
        }
        this.x = 0;
        this.y = position;
        setWidth(this.parent.getWidth());
        setHeight(0);
    }

    /**
     * Fixes the anchor's value and sets dirty, so the next addToSolver pins it as a constant
     * instead of using margins or percent.
     */
    public final void setMargin(int margin) {
        this.anchor.setFinalValue(margin);
        this.dirty = true;
    }

    public final void setOrientation(int orientation) {
        if (this.orientation != orientation) {
            this.orientation = orientation;
            this.anchors.clear();
            Anchor newAnchor = this.orientation == 1 ? this.xAnchor : this.yAnchor;
            this.anchor = newAnchor;
            this.anchors.add(newAnchor);
            Anchor[] slots = this.anchorSlots;
            int length = slots.length;
            for (int i = 0; i < length; i++) {
                slots[i] = this.anchor;
            }
        }
    }

    // places the guideline by its fixed value, a start margin, an end margin or a percentage of the parent
    @Override // unnamed.LayoutWidget
    public final void addToSolver(EquationSystem linearSystem, boolean optimize) {
        LayoutWidget parent = this.parent;
        if (parent != null) {
            Anchor begin = parent.getAnchor(2);
            Anchor end = parent.getAnchor(4);
            LayoutWidget current = this.parent;
            // linkToEnd holds when the parent's sizeModes entry for this axis is 2; only then are
            // the extra inequalities against the parent's anchors added.
            boolean linkToEnd = current != null && current.sizeModes[0] == 2;
            if (this.orientation == 0) {
                begin = parent.getAnchor(3);
                end = parent.getAnchor(5);
                current = this.parent;
                linkToEnd = current != null && current.sizeModes[1] == 2;
            }
            // A fixed value takes priority: it becomes a constant, only the linkToEnd inequalities
            // are added, and dirty is cleared so later passes fall back to margins or percent.
            if (this.dirty && this.anchor.hasFinalValue) {
                SystemVariable position = linearSystem.variableFor(this.anchor);
                linearSystem.setConstant(position, this.anchor.getFinalValue());
                if (this.startMargin != -1) {
                    if (linkToEnd) {
                        linearSystem.addInequality(linearSystem.variableFor(end), position, 0, 5);
                    }
                } else if (this.endMargin != -1 && linkToEnd) {
                    SystemVariable endVariable = linearSystem.variableFor(end);
                    linearSystem.addInequality(position, linearSystem.variableFor(begin), 0, 5);
                    linearSystem.addInequality(endVariable, position, 0, 5);
                }
                this.dirty = false;
                return;
            }
            if (this.startMargin != -1) {
                SystemVariable position = linearSystem.variableFor(this.anchor);
                linearSystem.addEquality(position, linearSystem.variableFor(begin), this.startMargin, 8);
                if (linkToEnd) {
                    linearSystem.addInequality(linearSystem.variableFor(end), position, 0, 5);
                }
            } else if (this.endMargin != -1) {
                SystemVariable position = linearSystem.variableFor(this.anchor);
                SystemVariable endVariable = linearSystem.variableFor(end);
                // Mirrors the startMargin equality with the sign flipped, counting the margin back
                // from the end anchor.
                linearSystem.addEquality(position, endVariable, -this.endMargin, 8);
                if (linkToEnd) {
                    linearSystem.addInequality(position, linearSystem.variableFor(begin), 0, 5);
                    linearSystem.addInequality(endVariable, position, 0, 5);
                }
            } else if (this.percent != -1.0f) {
                SystemVariable position = linearSystem.variableFor(this.anchor);
                SystemVariable endVariable = linearSystem.variableFor(end);
                // The row weights position by -1 and the end anchor by percent; with percent 0.25
                // and an end at 400, those terms cancel at position 100.
                EquationRow row = linearSystem.createRow();
                row.variables.put(position, -1.0f);
                row.variables.put(endVariable, this.percent);
                linearSystem.addRow(row);
            }
        }
    }

    @Override // unnamed.LayoutWidget
    public final boolean allowsAnchors() {
        return true;
    }

    @Override // unnamed.LayoutWidget
    public final Anchor getAnchor(int type) {
        // The anchor is returned only for ordinals on its own axis, 1 and 3 when orientation is 1,
        // 2 and 4 when it is 0; all else gets null.
        switch (TypeOrdinals.ordinalOf(type)) {
            case 1:
            case 3:
                if (this.orientation == 1) {
                    return this.anchor;
                }
                return null;
            case 2:
            case 4:
                if (this.orientation == 0) {
                    return this.anchor;
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * Both checks report dirty, so a pending setMargin value marks the guideline as needing
     * another solve.
     */
    @Override // unnamed.LayoutWidget
    public final boolean isInvalid() {
        return this.dirty;
    }

    @Override // unnamed.LayoutWidget
    public final boolean needsSolving() {
        return this.dirty;
    }

}
