/*
 * Supplies IptvViewModel to ViewModelProvider and passes the repository into its constructor; a
 * request for any other class throws IllegalArgumentException.
 */
package com.garbetec.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garbetec.data.IptvRepository

class IptvViewModelFactory(private val repository: IptvRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches a request for a supertype such as ViewModel itself, and
        // answers it with an IptvViewModel.
        if (modelClass.isAssignableFrom(IptvViewModel::class.java)) {
            return IptvViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
