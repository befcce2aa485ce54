package com.brisatec.mobile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisatec.mobile.Stage

// The screen leaves composition while a PIN is checked (the splash shows), so the typed email is
// kept here: after a wrong PIN only the PIN is typed again.
private var typedContact: String? = null

/** Email and PIN sign-in: "Send me a PIN" mails a PIN, "Sign in" starts the session. */
@Composable
fun SignInScreen(
    stage: Stage.NeedPin, savedContact: String?,
    requestPin: (String) -> Unit, submitPin: (contact: String, pin: String, remember: Boolean) -> Unit,
) {
    var contact by rememberSaveable { mutableStateOf(typedContact ?: savedContact ?: "") }
    var pin by rememberSaveable { mutableStateOf("") }
    var remember by rememberSaveable { mutableStateOf(true) }
    Column(
        Modifier.fillMaxSize().background(Bg).statusBarsPadding().padding(28.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Sign in", fontSize = 22.sp, color = Ink)
        stage.message?.let { Text(it, fontSize = 15.sp, color = if (stage.problem) Bad else Muted) }
        stage.error?.let { Text(it, fontSize = 15.sp, color = Bad) }
        OutlinedTextField(contact, { contact = it; typedContact = it }, Modifier.fillMaxWidth(),
            label = { Text("Email") }, singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email))
        OutlinedButton({ requestPin(contact) }, enabled = contact.isNotBlank()) { Text("Send me a PIN") }
        OutlinedTextField(pin, { pin = it }, Modifier.fillMaxWidth(), label = { Text("PIN") },
            singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(remember, { remember = it })
            Text("Remember me", color = Ink)
        }
        Button({ submitPin(contact, pin.trim(), remember) }, enabled = contact.isNotBlank() && pin.isNotBlank()) {
            Text("Sign in")
        }
    }
}
