/*
 * Static factories that build the app component and a service container bound to the given
 * application instance.
 */
package di;

import com.sc.en.bouddhism.OnelittleAngelApplication;

import app.container.ServiceContainer;
import component.AppComponent;

public class DependencyModule {

    public static AppComponent provideComponent() {
        return AppComponent.create();}

    public static ServiceContainer provideServiceContainer(OnelittleAngelApplication app) {
        return new ServiceContainer(app);}

}
