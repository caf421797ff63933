package com.dorveza.ui.main;

import com.dorveza.datamodel.SMSBody;
import com.dorveza.di.AppController;
import com.dorveza.service.DownloaderService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;

import io.reactivex.subjects.PublishSubject;

import javax.inject.Provider;

/**
 * Caches nothing, so every get() builds a new MainViewModel. Whether view models share the subject
 * and downloader depends on the supplied providers being scoped.
 */
@DaggerGenerated
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  public final Provider<PublishSubject<SMSBody>> subjectProvider;

  public final Provider<DownloaderService> downloaderServiceProvider;

  public final Provider<AppController> appControllerProvider;

  public MainViewModel_Factory(Provider<PublishSubject<SMSBody>> subjectProvider,
      Provider<DownloaderService> downloaderServiceProvider,
      Provider<AppController> appControllerProvider) {
    this.subjectProvider = subjectProvider;
    this.downloaderServiceProvider = downloaderServiceProvider;
    this.appControllerProvider = appControllerProvider;
  }

  @Override
  public MainViewModel get() {
    // Each call fetches all three dependencies again, in constructor-parameter order.
    return newInstance(subjectProvider.get(), downloaderServiceProvider.get(), appControllerProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider<PublishSubject<SMSBody>> subjectProvider,
      Provider<DownloaderService> downloaderServiceProvider,
      Provider<AppController> appControllerProvider) {
    return new MainViewModel_Factory(subjectProvider, downloaderServiceProvider, appControllerProvider);
  }

  /**
   * Takes ready-made dependencies, so callers holding instances can skip the providers.
   */
  public static MainViewModel newInstance(PublishSubject<SMSBody> subject,
      DownloaderService downloaderService, AppController appController) {
    return new MainViewModel(subject, downloaderService, appController);
  }
}
