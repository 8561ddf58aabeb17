/*
 * Signs a user in through Firebase Authentication and publishes where the sign-in stands as a
 * StateFlow. A user already signed in starts at NavigateToMpin, which MainActivity takes as the
 * signal to leave the sign-in screen for the licence check; a blank e-mail or password, or a
 * refused sign-in, gives an Error state and stays on the sign-in screen.
 */
package com.dalverex.ivtoxy.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class AuthViewModel : ViewModel() {
    private val auth = FirebaseAuth.getInstance()

    private val _authState = MutableStateFlow<AuthState>(
        if (auth.currentUser != null) AuthState.NavigateToMpin else AuthState.Idle
    )
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    /**
     * Signs in with the e-mail and password as typed. While the request runs the state is Loading;
     * success moves to NavigateToMpin, and any failure shows its message as Error.
     */
    fun signIn(email: String, password: String) {
        if (email.isBlank() || password.isBlank()) {
            _authState.value = AuthState.Error("Please enter your e-mail and password.")
            return
        }
        _authState.value = AuthState.Loading
        viewModelScope.launch {
            _authState.value = try {
                val result = auth.signInWithEmailAndPassword(email, password).await()
                if (result.user != null) AuthState.NavigateToMpin else AuthState.Error("Sign-in failed.")
            } catch (e: Exception) {
                AuthState.Error(e.message ?: "Sign-in failed.")
            }
        }
    }

    /** Where the sign-in stands; NavigateToMpin means signed in, next stop the PIN. */
    sealed class AuthState {
        object Idle : AuthState()
        object Loading : AuthState()
        data class Error(val message: String) : AuthState()
        object NavigateToMpin : AuthState()
    }
}
