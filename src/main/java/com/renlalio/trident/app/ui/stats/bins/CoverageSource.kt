/*
 * Declares a coverage source interface that has no members.
 */
package com.renlalio.trident.app.ui.stats.bins

interface CoverageSource
