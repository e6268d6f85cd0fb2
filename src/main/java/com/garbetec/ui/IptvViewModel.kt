/*
 * Holds the state behind the IPTV screens. Stored playlists arrive from the repository as a shared
 * StateFlow. The UI writes the chosen playlist, category, search text, selected channel and view
 * mode through the setter methods. The categories and channels flows are derived from those
 * inputs: they switch to a new repository query whenever an input changes, and channels also
 * filters by name. On creation it starts a splash timer and a refresh of every stored playlist
 * that clears the selection if that playlist fails or vanishes. Fetch, delete and favorite work
 * runs in viewModelScope, and failures or an empty library raise showBanglaPopup.
 */
package com.garbetec.ui

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.garbetec.AnalyticsHelper
import com.garbetec.data.ChannelEntity
import com.garbetec.data.IptvRepository
import com.garbetec.data.PlaylistEntity
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Every coroutine and shared flow here is tied to viewModelScope, so queries and background jobs
 * end when the ViewModel is cleared.
 */
class IptvViewModel(private val repository: IptvRepository) : ViewModel() {

    // --- Playlists -------------------------------------------------------
    val playlists: StateFlow<List<PlaylistEntity>> = repository.allPlaylists
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Currently active playlist (null = none selected)
    val currentPlaylist = MutableStateFlow<PlaylistEntity?>(null)

    // --- Navigation / UI state ------------------------------------------
    val currentCategory = MutableStateFlow("All")
    /**
     * Part of the channels triple, so a change re-runs the repository query and then re-filters
     * the result by name.
     */
    val searchQuery = MutableStateFlow("")
    /**
     * Next and previous playback find this channel in the list by streamUrl, not by id.
     */
    val selectedChannel = MutableStateFlow<ChannelEntity?>(null)
    val isGridView = MutableStateFlow(true)
    
    // Controls visibility of the Bangla popup
    val showBanglaPopup = MutableStateFlow(false)
    fun dismissBanglaPopup() { showBanglaPopup.value = false }

    // Loading / error feedback for playlist operations
    val isLoading = MutableStateFlow(false)
    val errorMessage = MutableStateFlow<String?>(null)
    /**
     * Becomes true 800 ms after creation, regardless of whether the playlist refresh has finished.
     */
    val isAppReady = MutableStateFlow(false)

    /**
     * Kotlin runs init in declaration order, so only the properties declared above it exist at
     * this point; the flows it writes are all among them.
     */
    init {
        // Splash delay
        viewModelScope.launch {
            delay(800)
            isAppReady.value = true
        }
        autoUpdateAndLoadPlaylists()
    }

    // --- Derived state --------------------------------------------------
    val categories: StateFlow<List<String>> = currentPlaylist
        .flatMapLatest { playlist ->
            if (playlist == null) {
                // With no playlist, only the two fixed labels remain in categories.
                flowOf(emptyList<String>())
            } else {
                repository.getCategoriesForPlaylist(playlist.id)
            }
        }
        .flatMapLatest { playlistCategories ->
            val categoriesWithAll = mutableListOf<String>("All", "Favorites")
            // "Uncategorized" is dropped and the two fixed labels go first, e.g.
            // ["News","Uncategorized","Sports"] becomes ["All","Favorites","News","Sports"].
            categoriesWithAll.addAll(playlistCategories.filter { it != "Uncategorized" })
            flowOf(categoriesWithAll)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), listOf("All", "Favorites"))

    /**
     * flatMapLatest cancels the previous repository query whenever the playlist, category or
     * search text changes, so only the latest selection feeds the list.
     */
    val channels: StateFlow<List<ChannelEntity>> = combine(currentPlaylist, currentCategory, searchQuery) { playlist, category, query ->
        Triple(playlist, category, query)
    }
    .flatMapLatest { (playlist, category, _) ->
        if (playlist == null) {
            flowOf(emptyList<ChannelEntity>())
        } else if (category == "Favorites") {
            // "Favorites" and "All" are the fixed labels from categories; any other string is
            // passed as a real group name.
            repository.getFavoriteChannels(playlist.id)
        } else if (category == "All") {
            repository.getChannelsForPlaylist(playlist.id)
        } else {
            repository.getChannelsByCategory(playlist.id, category)
        }
    }
    .combine(searchQuery) { channels, query ->
        if (query.isNotBlank()) {
            // Case-insensitive substring match, so "bbc" keeps "BBC World"; a query of only spaces
            // counts as blank and shows everything.
            channels.filter { it.name.contains(query, ignoreCase = true) }
        } else {
            channels
        }
    }
    .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // --- Auto update all playlists -------------------------------------
    fun autoUpdateAndLoadPlaylists() {
        viewModelScope.launch {
            // This snapshot is taken before any update and is used later to tell whether the
            // library was non-empty to begin with.
            val allPlaylistsList = repository.getAllPlaylistsSync()
            allPlaylistsList.forEach { playlist ->
                val success = repository.updatePlaylist(playlist)
                // A failed update only clears the selection when it is that playlist; other
                // playlists keep going.
                if (!success) {
                    // Update failed: drop the selection if it was this playlist
                    if (currentPlaylist.value?.id == playlist.id) {
                        currentPlaylist.value = null
                    }
                }
            }
            // After updates, check if we still have any playlists left
            val remainingPlaylists = repository.getAllPlaylistsSync()
            // The list is read again so this check reflects what the updates left in storage.
            if (remainingPlaylists.isEmpty()) {
                currentPlaylist.value = null
                if (allPlaylistsList.isNotEmpty()) {
                    // The popup only appears if playlists existed before the refresh and none
                    // remain; an empty library at start stays silent.
                    showBanglaPopup.value = true
                }
            } else {
                // Ensure current playlist is valid
                if (currentPlaylist.value != null) {
                    val refreshedCurrent = remainingPlaylists.find { it.id == currentPlaylist.value?.id }
                    if (refreshedCurrent == null) {
                        currentPlaylist.value = null
                    } else {
                        // The selection is swapped for the freshly read row, so observers see any
                        // updated fields for the same id.
                        currentPlaylist.value = refreshedCurrent
                    }
                }
            }
        }
    }

    // Fetch a playlist by code and save it
    fun fetchPlaylist(code: String) {
        viewModelScope.launch {
            isLoading.value = true
            errorMessage.value = null
            val result = repository.fetchAndSavePlaylistByCode(code)
            when (result) {
                is IptvRepository.FetchResult.Success -> {
                    // resolve newly created playlist to set as current
                    val loadedPlaylist = playlists.value.find { it.id == result.playlistId }
                        ?: repository.getLatestPlaylist()
                    // The shared playlists value may not yet include the new row, so the latest
                    // stored playlist is the fallback; both can yield null.
                    currentPlaylist.value = loadedPlaylist
                    currentCategory.value = "All"
                    searchQuery.value = ""
                    AnalyticsHelper.logPlaylistAdded(code, loadedPlaylist?.name ?: "Unknown")
                    isLoading.value = false
                }
                is IptvRepository.FetchResult.Error -> {
                    errorMessage.value = result.message
                    // Errors set the message and also raise the popup.
                    showBanglaPopup.value = true
                    AnalyticsHelper.logEvent("playlist_fetch_failed", Bundle().apply {
                        putString("error", result.message)
                        putString("code", code)
                    })
                    isLoading.value = false
                }
            }
        }
    }

    // Select an existing playlist
    fun selectPlaylist(playlist: PlaylistEntity?) {
        // Switching playlists resets the category to All, clears the search and stops the current
        // channel, so no state from the old playlist carries over.
        currentPlaylist.value = playlist
        currentCategory.value = "All"
        searchQuery.value = ""
        selectedChannel.value = null
    }

    // Delete playlist
    fun deletePlaylist(playlistId: Int) {
        viewModelScope.launch {
            // The selection is cleared before deletion, so the UI stops showing the removed
            // playlist's channels.
            if (currentPlaylist.value?.id == playlistId) {
                currentPlaylist.value = null
                selectedChannel.value = null
            }
            repository.deletePlaylist(playlistId)
            val remaining = repository.getAllPlaylistsSync()
            if (remaining.isEmpty()) {
                showBanglaPopup.value = true
            }
        }
    }

    fun selectCategory(category: String) {
        currentCategory.value = category
    }

    fun setGridView(isGrid: Boolean) {
        isGridView.value = isGrid
    }

    fun toggleGridView() {
        isGridView.value = !isGridView.value
    }

    fun setSearchQuery(query: String) {
        searchQuery.value = query
        if (query.isNotBlank()) {
            AnalyticsHelper.logSearchPerformed(query)
        }
    }

    fun toggleFavorite(channel: ChannelEntity) {
        viewModelScope.launch {
            // The stored flag is set to the opposite of this channel's value; the list then
            // updates through the repository flow.
            repository.toggleFavorite(channel.id, !channel.isFavorite)
        }
    }

    fun selectChannel(channel: ChannelEntity?) {
        selectedChannel.value = channel
        if (channel != null) {
            AnalyticsHelper.logChannelPlayed(channel.name, channel.groupTitle)
        }
    }

    fun playNextChannel() {
        val currentList = channels.value
        // The search runs on the filtered list on screen. If the selection isn't in it, the index
        // is -1 and nothing changes; on the last item, e.g. index 2 of 3, there is no wrap-around.
        val currentIndex = currentList.indexOfFirst { it.streamUrl == selectedChannel.value?.streamUrl }
        if (currentIndex != -1 && currentIndex < currentList.size - 1) {
            selectedChannel.value = currentList[currentIndex + 1]
        }
    }

    fun playPrevChannel() {
        val currentList = channels.value
        val currentIndex = currentList.indexOfFirst { it.streamUrl == selectedChannel.value?.streamUrl }
        // Index 0 has no previous channel, and the list does not wrap.
        if (currentIndex > 0) {
            selectedChannel.value = currentList[currentIndex - 1]
        }
    }

    fun clearError() {
        errorMessage.value = null
    }
}
