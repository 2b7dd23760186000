package com.branelin.interact;

/** The callbacks for image interact ads: the same steps as every interact ad. */
public interface BraneLinImageInteractAdListener extends BraneLinInteractAdListener {
}
