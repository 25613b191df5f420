package com.si.sk.ime.server;

/* INTERNAL APPLICATION EVENTS listener */
public interface IServiceEventsListener {
void onServiceReady();
void onServiceHide();
void  onWordPrint(String sLastWord);
}
