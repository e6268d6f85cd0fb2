/*
 * Declares an empty class in com.garbetec.data with no members and no behaviour.
 */
package com.garbetec.data

class PlaylistEntityExternalSyntheticBackport0
