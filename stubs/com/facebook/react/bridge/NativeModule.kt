// Stand-in for React Native's NativeModule interface (a module a package may expose).
package com.facebook.react.bridge

interface NativeModule
