package com.dorveza.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorveza.api.MarketService;
import com.dorveza.api.interceptor.AddQueryInterceptor;
import com.dorveza.broadcastReceiver.SMSBroadCastReceiver;
import com.dorveza.broadcastReceiver.SMSBroadCastReceiver_MembersInjector;
import com.dorveza.datamodel.DeviceDetail;
import com.dorveza.datamodel.SMSBody;
import com.dorveza.managers.AnalyticsManager;
import com.dorveza.managers.UserManager;
import com.dorveza.service.DownloaderService;
import com.dorveza.service.DownloaderService_Factory;
import com.dorveza.ui.main.MainActivity;
import com.dorveza.ui.main.MainActivity_MembersInjector;
import com.dorveza.ui.main.MainViewModel;
import com.dorveza.ui.splash.SplashActivity;
import com.dorveza.ui.splash.SplashActivity_MembersInjector;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import io.reactivex.subjects.PublishSubject;

import java.util.Collections;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

/**
 * Application-wide object graph. Bindings wrapped in DoubleCheck are built once, on the first
 * get(), and then shared for this component's lifetime. Everything else is built anew on each
 * injection.
 */
@DaggerGenerated
public final class DaggerApplicationComponent implements ApplicationComponent {
  public final AppController appController;

  public final Context context;

  public Provider<SharedPreferences> sharedPreferencesProvider;

  public Provider<DownloaderService> downloaderServiceProvider;

  public Provider<AnalyticsManager> analyticsManagerProvider;

  public Provider<Gson> gsonProvider;

  public Provider<AddQueryInterceptor> addQueryInterceptorProvider;

  public Provider<HttpLoggingInterceptor> loggerInterceptorProvider;

  public Provider<OkHttpClient> okHttpClientProvider;

  public Provider<Retrofit> retrofitProvider;

  public Provider<MarketService> marketServiceProvider;

  public Provider<AppController> appControllerProvider;

  public Provider<ActivityModule_ContributeSplashActivity.SplashActivitySubcomponent.Factory> splashActivitySubcomponentFactoryProvider;

  public Provider<ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Factory> mainActivitySubcomponentFactoryProvider;

  public Provider<BroadCastReceiverModule_ContributeSmsReceiver.SMSBroadCastReceiverSubcomponent.Factory> smsReceiverSubcomponentFactoryProvider;

  public Provider<PublishSubject<SMSBody>> smsObservableProvider;

  @SuppressWarnings("unchecked")
  public DaggerApplicationComponent(AppModule appModuleParam, AppController application,
      Context contextParam) {
    this.appController = application;
    this.context = contextParam;
    // get() always returns this exact application object.
    this.appControllerProvider = InstanceFactory.create(application);
    // Each provider is given this component, so the factories it hands out are inner instances
    // that read this component's shared bindings.
    this.splashActivitySubcomponentFactoryProvider = new SplashActivityFactoryProvider(this);
    this.mainActivitySubcomponentFactoryProvider = new MainActivityFactoryProvider(this);
    this.smsReceiverSubcomponentFactoryProvider = new SmsReceiverFactoryProvider(this);
    // Scoped so that the SMS receiver and every MainViewModel are handed the same subject
    // instance.
    this.smsObservableProvider = DoubleCheck.provider(AppModule_ProvideSMSObservableFactory.create(appModuleParam));
    // Order matters. Each create() captures the provider field's value at call time. If this line
    // moved below the next one, DownloaderService_Factory would receive null.
    this.sharedPreferencesProvider = DoubleCheck.provider(AppModule_ProvideSharedPreferencesFactory.create(appModuleParam, appControllerProvider));
    this.downloaderServiceProvider = DoubleCheck.provider(DownloaderService_Factory.create(sharedPreferencesProvider));
    this.analyticsManagerProvider = DoubleCheck.provider(AppModule_ProvideAnalyticsManagerFactory.create(appModuleParam));
    this.gsonProvider = DoubleCheck.provider(AppModule_ProvideGsonFactory.create(appModuleParam));
    this.addQueryInterceptorProvider = DoubleCheck.provider(AppModule_ProvideAddQueryInterceptorFactory.create(appModuleParam));
    this.loggerInterceptorProvider = DoubleCheck.provider(AppModule_ProvideLoggerInterceptorFactory.create(appModuleParam));
    // This chain must stay in order. The client needs both interceptor providers, Retrofit needs
    // the client and Gson, and MarketService needs Retrofit.
    this.okHttpClientProvider = DoubleCheck.provider(AppModule_ProvideOkHttpClientFactory.create(appModuleParam, addQueryInterceptorProvider, loggerInterceptorProvider));
    this.retrofitProvider = DoubleCheck.provider(AppModule_ProvideRetrofitClientFactory.create(appModuleParam, okHttpClientProvider, gsonProvider));
    this.marketServiceProvider = DoubleCheck.provider(AppModule_ProvideMarketServiceFactory.create(appModuleParam, retrofitProvider));
  }

  public static ApplicationComponent.Builder builder() {
    return new Builder();
  }

  @Override
  @SuppressWarnings("unchecked")
  public void inject(AppController controller) {
    // Keys are the classes dispatch looks up. A class not listed here has no injector in this map.
    // The raw casts let the specific factory types fit the common map value type. The string-keyed
    // map is left empty.
    DaggerApplication_MembersInjector.injectAndroidInjector(controller,
        DispatchingAndroidInjector_Factory.<Object>newInstance(
            MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(3)
                .put(MainActivity.class, (Provider) mainActivitySubcomponentFactoryProvider)
                .put(SplashActivity.class, (Provider) splashActivitySubcomponentFactoryProvider)
                .put(SMSBroadCastReceiver.class, (Provider) smsReceiverSubcomponentFactoryProvider)
                .build(),
            Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap()));
  }

  public static final class Builder implements ApplicationComponent.Builder {
    public AppController application;

    public Context contextParam;

    @Override
    public ApplicationComponent build() {
      // Throws IllegalStateException if application() or context() was never called.
      Preconditions.checkBuilderRequirement(this.application, AppController.class);
      Preconditions.checkBuilderRequirement(this.contextParam, Context.class);
      // A fresh AppModule per build means two components never share singletons.
      return new DaggerApplicationComponent(new AppModule(), this.application, this.contextParam);
    }

    @Override
    public ApplicationComponent.Builder application(AppController app) {
      // Null is rejected at once rather than at build().
      this.application = Preconditions.checkNotNull(app);
      return this;
    }

    @Override
    public ApplicationComponent.Builder context(Context context) {
      this.contextParam = Preconditions.checkNotNull(context);
      return this;
    }
  }

  /**
   * Every create() returns a new subcomponent, and a null activity is rejected.
   */
  public final class SplashActivitySubcomponentFactory implements ActivityModule_ContributeSplashActivity.SplashActivitySubcomponent.Factory {
    @Override
    public AndroidInjector<SplashActivity> create(SplashActivity activity) {
      Preconditions.checkNotNull(activity);
      return new SplashActivitySubcomponentImpl(activity);
    }
  }

  public final class MainActivitySubcomponentFactory implements ActivityModule_ContributeMainActivity.MainActivitySubcomponent.Factory {
    @Override
    public AndroidInjector<MainActivity> create(MainActivity activity) {
      Preconditions.checkNotNull(activity);
      return new MainActivitySubcomponentImpl(activity);
    }
  }

  public final class SmsReceiverSubcomponentFactory implements BroadCastReceiverModule_ContributeSmsReceiver.SMSBroadCastReceiverSubcomponent.Factory {
    @Override
    public AndroidInjector<SMSBroadCastReceiver> create(SMSBroadCastReceiver receiver) {
      Preconditions.checkNotNull(receiver);
      return new SmsReceiverSubcomponentImpl(receiver);
    }
  }

  /**
   * The activity argument is unused. Each inject gets the shared MarketService and a new
   * DeviceDetail built from the component's context.
   */
  public final class SplashActivitySubcomponentImpl implements ActivityModule_ContributeSplashActivity.SplashActivitySubcomponent {
    public SplashActivitySubcomponentImpl(SplashActivity activity) {
    }

    @Override
    public void inject(SplashActivity activity) {
      SplashActivity_MembersInjector.injectMarketService(activity, marketServiceProvider.get());
      SplashActivity_MembersInjector.injectDeviceDetail(activity, new DeviceDetail(context));
    }
  }

  public final class MainActivitySubcomponentImpl implements ActivityModule_ContributeMainActivity.MainActivitySubcomponent {
    public MainActivitySubcomponentImpl(MainActivity activity) {
    }

    @Override
    public void inject(MainActivity activity) {
      // MainViewModel and UserManager are built anew on every inject, so no two activity instances
      // share them. Their dependencies are the scoped singletons.
      MainActivity_MembersInjector.injectViewModel(activity,
          new MainViewModel(smsObservableProvider.get(), downloaderServiceProvider.get(), appController));
      MainActivity_MembersInjector.injectAnalyticsManager(activity, analyticsManagerProvider.get());
      MainActivity_MembersInjector.injectUserManager(activity,
          new UserManager(sharedPreferencesProvider.get(), gsonProvider.get()));
      MainActivity_MembersInjector.injectMarketService(activity, marketServiceProvider.get());
      MainActivity_MembersInjector.injectDeviceDetail(activity, new DeviceDetail(context));
    }
  }

  public final class SmsReceiverSubcomponentImpl implements BroadCastReceiverModule_ContributeSmsReceiver.SMSBroadCastReceiverSubcomponent {
    public SmsReceiverSubcomponentImpl(SMSBroadCastReceiver receiver) {
    }

    @Override
    public void inject(SMSBroadCastReceiver receiver) {
      // This is the same subject instance that MainViewModel receives.
      SMSBroadCastReceiver_MembersInjector.injectSmsObservable(receiver, smsObservableProvider.get());
    }
  }
}
