/*
 * Contract for placing a list of Sofa items on a CanvasView for a scene id, with optional delete
 * and error flags. In AddItemToCanvasRelegate, addItems waits for the canvas's finish-inflate
 * callback, while setItems places the items at once.
 */
package com.alvenor.sofa.ble;

import android.support.annotation.Nullable;

import com.alvenor.sofa.util.widget.CanvasView;

import java.util.List;

public interface IAddItemToCanvasRelegate {

    /**
     * The listener is marked Nullable, so null is an allowed argument here.
     */
    void addItems(
            final CanvasView canvasView,
            final List<Sofa> sofas,
            final int senceId,
            @Nullable final CanvasView.OnItemClickLinstner linstner);

    void setItems(
            final CanvasView canvasView,
            final List<Sofa> sofas,
            final int senceId,
            @Nullable final CanvasView.OnItemClickLinstner linstner);

    void setItems(final CanvasView canvasView,
                  final List<Sofa> sofas,
                  final int senceId,
                  final boolean showDelete,
                  @Nullable final CanvasView.OnItemClickLinstner linstner);

    void addItems(
            final CanvasView canvasView,
            final List<Sofa> sofas,
            final int senceId,
            final boolean showDelete,
            @Nullable final CanvasView.OnItemClickLinstner linstner);

    /**
     * Adds a showErr flag beyond the five-argument form.
     */
    void addItems(final CanvasView canvasView,
                  final List<Sofa> sofas,
                  final int senceId,
                  final boolean showDelete,
                  final boolean showErr,
                  final CanvasView.OnItemClickLinstner onItemClickLinstner);
}
