/*
 * Lays out a list of Sofa items on a CanvasView, choosing each item's image resource and its
 * position for one of three scenes. The addItems overloads only register a finish-inflate callback
 * on the canvas; when the canvas fires it, setItems places the items and then the optional
 * callback set through setFinishInflateCallBack runs. The shorter setItems overloads fall through
 * to the six-argument one, with showDelete and showErr defaulting to true.
 */
package com.alvenor.sofa.ble;

import android.support.annotation.Nullable;

import com.alvenor.sofa.util.widget.CanvasView;

import java.util.List;

public class AddItemToCanvasRelegate implements IAddItemToCanvasRelegate {

    /**
     * Image index passed to SofaResIdUtil for the first sofa only; later sofas always use 3. With
     * defaultIndex 5 and three sofas, the indexes are 5, 3, 3.
     */
    public int defaultIndex = 3;
    /**
     * Extra hook run after items are placed; it is read when the canvas fires, so setting it any
     * time before then is enough.
     */
    private CanvasView.FinishInflateCallBack finishInflateCallBack;

    @Override
    public void addItems(
            final CanvasView canvasView,
            final List<Sofa> sofas,
            final int senceId,
            @Nullable final CanvasView.OnItemClickLinstner linstner) {
        addItems(canvasView, sofas, senceId, true, linstner);
    }

    @Override
    public void addItems(
            final CanvasView canvasView,
            final List<Sofa> sofas,
            final int senceId,
            final boolean showDelete,
            @Nullable final CanvasView.OnItemClickLinstner linstner) {
        // A null list returns before any callback is registered, so nothing is laid out later.
        if (sofas == null) {
            return;
        }
        // The anonymous callback holds the list reference, so items added to the list before the
        // canvas fires are laid out too.
        canvasView.setFinishInflateCallBack(new CanvasView.FinishInflateCallBack() {
            @Override
            public void finishInflate() {
                setItems(canvasView, sofas, senceId, showDelete, linstner);
                // Runs after setItems, so the hook sees the canvas already filled.
                if (finishInflateCallBack != null) {
                    finishInflateCallBack.finishInflate();
                }
            }
        });
    }

    @Override
    public void addItems(
            final CanvasView canvasView,
            final List<Sofa> sofas,
            final int senceId,
            final boolean showDelete,
            final boolean showErr,
            final CanvasView.OnItemClickLinstner onItemClickLinstner) {
        // Same null rule as the five-argument overload; here showErr is passed through instead of
        // defaulting to true.
        if (sofas == null) {
            return;
        }
        canvasView.setFinishInflateCallBack(new CanvasView.FinishInflateCallBack() {
            @Override
            public void finishInflate() {
                setItems(canvasView, sofas, senceId, showDelete, showErr, onItemClickLinstner);
                if (finishInflateCallBack != null) {
                    finishInflateCallBack.finishInflate();
                }
            }
        });
    }

    public void setFinishInflateCallBack(CanvasView.FinishInflateCallBack finishInflateCallBack) {
        this.finishInflateCallBack = finishInflateCallBack;
    }

    @Override
    public void setItems(final CanvasView canvasView,
                         final List<Sofa> sofas,
                         final int senceId,
                         @Nullable final CanvasView.OnItemClickLinstner linstner) {
        setItems(canvasView, sofas, senceId, true, linstner);
    }

    @Override
    public void setItems(final CanvasView canvasView,
                         final List<Sofa> sofas,
                         final int senceId,
                         final boolean showDelete,
                         @Nullable final CanvasView.OnItemClickLinstner linstner) {
        setItems(canvasView, sofas, senceId, showDelete, true, linstner);
    }

    public void setItems(final CanvasView canvasView,
                         final List<Sofa> sofas,
                         final int senceId,
                         final boolean showDelete,
                         final boolean showErr,
                         @Nullable final CanvasView.OnItemClickLinstner linstner) {
        // Unlike addItems, this overload needs a non-null list, since sofas.size() would throw on
        // null.
        int resId = 0;
        // The canvas is reset before the loop, so each call lays out the list from a reset canvas.
        canvasView.reset();
        for (int i = 0; i < sofas.size(); i++) {
            Sofa sofa = sofas.get(i);
            if (i == 0) {
                // A true showErr picks getResIdReverse; false picks the NoErr variant.
                if (showErr) {
                    resId = SofaResIdUtil.getResIdReverse(sofa, defaultIndex);
                } else {
                    resId = SofaResIdUtil.getResIdReverseNoErr(sofa, defaultIndex);
                }
            } else {
                if (showErr) {
                    resId = SofaResIdUtil.getResIdReverse(sofa, 3);
                } else {
                    resId = SofaResIdUtil.getResIdReverseNoErr(sofa, 3);
                }
            }
            // Scenes 1 and 2 read their own saved coordinates and direction; scene 3 always uses
            // the unpositioned addItem, and any other senceId adds nothing, though a resId is
            // still computed.
            if (senceId == 1) {
                // A -1 in either coordinate means no saved position, so the sofa goes to the
                // unpositioned addItem, which takes no showDelete flag.
                if (sofa.getLoaction1X() != -1 && sofa.getLoaction1Y() != -1) {
                    // A direction of -1 is passed to the canvas as 0.
                    if (sofa.getDirection1() == -1) {
                        canvasView.addItem(
                                resId,
                                sofa,
                                sofa.getChildCount(),
                                sofa.getLoaction1X(),
                                sofa.getLoaction1Y(),
                                0,
                                showDelete,
                                linstner);
                    } else {
                        canvasView.addItem(
                                resId,
                                sofa,
                                sofa.getChildCount(),
                                sofa.getLoaction1X(),
                                sofa.getLoaction1Y(),
                                sofa.getDirection1(),
                                showDelete,
                                linstner);
                    }
                } else {
                    canvasView.addItem(resId,
                            sofa,
                            sofa.getChildCount(),
                            linstner);
                }
            } else if (senceId == 2) {
                // Same rules as scene 1, using the second set of location and direction values.
                if (sofa.getLoaction2X() != -1 && sofa.getLoaction2Y() != -1) {
                    if (sofa.getDirection2() == -1) {
                        canvasView.addItem(
                                resId,
                                sofa,
                                sofa.getChildCount(),
                                sofa.getLoaction2X(),
                                sofa.getLoaction2Y(),
                                0,
                                showDelete,
                                linstner);
                    } else {
                        canvasView.addItem(
                                resId,
                                sofa,
                                sofa.getChildCount(),
                                sofa.getLoaction2X(),
                                sofa.getLoaction2Y(),
                                sofa.getDirection2(),
                                showDelete,
                                linstner);
                    }
                } else {
                    canvasView.addItem(resId,
                            sofa,
                            sofa.getChildCount(),
                            linstner);
                }
            } else if (senceId == 3) {
                canvasView.addItem(resId,
                        sofa,
                        sofa.getChildCount(),
                        linstner);
            }
        }
    }
}
