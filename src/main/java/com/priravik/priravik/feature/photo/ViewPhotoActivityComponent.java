package com.priravik.priravik.feature.photo;

/** The inject method that HiltViewPhotoActivity casts its component to. */
public interface ViewPhotoActivityComponent {
  void injectViewPhotoActivity(ViewPhotoActivity activity);
}
