/*
 * Marker interface that limits which views a presenter may attach; it declares no methods.
 */
package mvp.presenter;

public interface PresenterView {
}
