/*
 * Draws a four-digit PIN entry screen with a header, four progress dots, status messages and a
 * numeric keypad. PINScreen holds no state: the caller owns the digits, mode, error text and
 * success flag, and passes them back in on each recomposition. Key presses only go out through
 * onDigit and onBackspace, so the caller appends, trims and checks the PIN.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ── PIN ───────────────────────────────────────────────────────────────────────
@Composable fun PinKeyButton(label:String,onClick:()->Unit){
    // The 68 dp circle size is reused by the blank and backspace cells, so the bottom row lines up
    // with the rows above.
    Box(modifier=Modifier.size(68.dp).background(Color(0xFFF5F5F5),CircleShape).clickable(onClick=onClick),contentAlignment=Alignment.Center){Text(label,color=Color(0xFF333333),fontSize=26.sp)}
}

@Composable fun PINScreen(pinMode:Int,enteredPin:String,pinError:String,pinSuccess:Boolean,onDigit:(String)->Unit,onBackspace:()->Unit){
    // Modes 0, 1 and 2 pick the set, confirm and enter prompts; any other value leaves the prompt
    // empty.
    val label=when(pinMode){0->"Set your 4-digit PIN";1->"Confirm your 4-digit PIN";2->"Enter your PIN";else->"";}
    Column(modifier=Modifier.background(Color.White).fillMaxSize(),horizontalAlignment=Alignment.CenterHorizontally){
        // This weighted spacer and the one further down share the leftover height equally, placing
        // the header between the top and the keypad.
        Spacer(Modifier.weight(1f))
        Box(modifier=Modifier.size(80.dp).background(Color(0xFFE0F2F1),CircleShape),contentAlignment=Alignment.Center){Text("🩺",fontSize=36.sp)}
        Spacer(Modifier.height(24.dp))
        Text("IVT-OXY Care",color=Color(0xFF00796B),fontSize=28.sp,fontWeight=FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        Text(label,color=Color.Gray,fontSize=15.sp)
        Spacer(Modifier.height(40.dp))
        Row(horizontalArrangement=Arrangement.spacedBy(20.dp)){
            // Dot i is filled while i is below the entered length, so "12" fills dots 0 and 1;
            // five or more characters still fill only four.
            repeat(4){i->Box(modifier=Modifier.size(52.dp).background(if(i<enteredPin.length)Color(0xFF00796B) else Color.Transparent,CircleShape).border(2.5.dp,if(i<enteredPin.length)Color(0xFF00796B) else Color(0xFFCCCCCC),CircleShape))}
        }
        Spacer(Modifier.height(20.dp))
        // The error and success marks are checked separately, so both can show at once.
        if(pinError.isNotEmpty())Text(pinError,color=Color.Red,fontSize=14.sp)
        if(pinSuccess)Text("✓",color=Color(0xFF00796B),fontSize=32.sp,fontWeight=FontWeight.Bold)
        Spacer(Modifier.weight(1f))
        Column(verticalArrangement=Arrangement.spacedBy(16.dp),horizontalAlignment=Alignment.CenterHorizontally){
            // Key label r*3+c runs 1..3, 4..6, 7..9; for example r=2, c=3 gives 9.
            for(r in 0..2){Row(horizontalArrangement=Arrangement.spacedBy(24.dp)){for(c in 1..3)PinKeyButton((r*3+c).toString()){onDigit((r*3+c).toString())}}}
            // The empty box fills the left cell so that 0 sits under 8.
            Row(horizontalArrangement=Arrangement.spacedBy(24.dp),verticalAlignment=Alignment.CenterVertically){Box(modifier=Modifier.size(68.dp));PinKeyButton("0"){onDigit("0")}
                Box(modifier=Modifier.size(68.dp).background(Color(0xFFE0F2F1),CircleShape).clickable{onBackspace()},contentAlignment=Alignment.Center){Text("⌫",color=Color(0xFF00796B),fontSize=24.sp,fontWeight=FontWeight.Bold)}}
        }
        Spacer(Modifier.height(48.dp))
    }
}
