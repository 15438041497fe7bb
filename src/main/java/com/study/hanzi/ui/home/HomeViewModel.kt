/*
 * Keeps one private LiveData string, set to a fixed greeting when the view model is constructed.
 */
package com.study.hanzi.ui.home

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val message = MutableLiveData<String>()

    init {
        message.value = "This is home Fragment"
    }

}
