package com.branelin.interact;

/** The callbacks for video interact ads: the same steps as every interact ad. */
public interface BraneLinVideoInteractListener extends BraneLinInteractAdListener {
}
