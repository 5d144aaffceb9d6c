/*
 * Implements CoverageSource without adding any members of its own.
 */
package com.renlalio.trident.app.ui.stats.bins

class CoverageSourceImpl : CoverageSource
