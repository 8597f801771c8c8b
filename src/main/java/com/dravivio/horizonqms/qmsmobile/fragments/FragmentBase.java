package com.dravivio.horizonqms.qmsmobile.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.dravivio.horizonqms.qmsmobile.R;
import com.dravivio.horizonqms.qmsmobile.behaviors.IActionbar;
import com.dravivio.horizonqms.qmsmobile.behaviors.IPreLoadValidator;
import com.dravivio.horizonqms.qmsmobile.behaviors.ISearchableFragment;
import com.dravivio.horizonqms.qmsmobile.components.ProgressDialog;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionButton;
import com.dravivio.horizonqms.qmsmobile.components.fab.FloatingActionsMenu;
import com.dravivio.horizonqms.qmsmobile.managers.UserAuthentication;
import com.dravivio.horizonqms.qmsmobile.models.KeyValuePair;
import com.dravivio.horizonqms.qmsmobile.network.IAsyncTaskCallbackListener;
import com.dravivio.horizonqms.qmsmobile.utils.DialogHelper;
import com.dravivio.horizonqms.qmsmobile.utils.LayoutHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Base implementation for all fragments in project.
 * Contains Loader logic, toolbar filter logic, and other things
 */
public abstract class FragmentBase extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<Cursor>, Parcelable {

    //region Final variables
    /** Default ID for fragment loader */
    final static int DEFAULT_LOADER_ID= 1;

    /** Name constant for searching query during ViewState saved/restored */
    private static final String BUNDLE_SEARCH_QUERY = "search_query";

    /** Bundle argument name, that should be used to pass caller purpose*/
    protected static final String BUNDLE_CALLER = "Caller";
    /** Default value for caller purpose*/
    public static final int BUNDLE_CALLER_DEFAULT = 0 ;

    /** Bundle argument name, that should be used to pass filter view*/
    protected static final String BUNDLE_FILTER = "Filter";
    /** Default value for filter view*/
    public static final int BUNDLE_FILTER_NONE = 0;

    /** Shared preference name constant to store fragment settings*/
    protected static final String PREFERENCES_FILTER_LIST_VIEW = "list_view";

    private static final String TAG = "FragmentBase";
    //endregion

    //region Properties

    /** Actual received search state - whether in search mode?   */
    private boolean searchInProgress;
    /** ActionBar SearchView instance   */
    private SearchView toolbarSearchView;

    /** Даты последнего по времени момента восстановления состояния активити средствами onviewStateRestored   */
    private Date lastViewStateRestoreTime = new Date();
    /** Сохраненая в viewState строка поиска  */
    private String viewStateRestoredSearchQuery;

    /** List of loaders, used in fragment  */
    private ArrayList<Integer> usedLoaderIDs = new ArrayList<>();
    /** Flag, indicates that search query applied due to restoring search viewState  */
    private boolean restoringSearchState;

    /** Флаг, устанавливаемый положительно после того, как дочерние элементы определили данные для фрагмента */
    private boolean fragmentDataInitialized = false;

    public boolean isSearchInProgress() {
        return searchInProgress;
    }

    /**
     * This state outlives view recreation, unlike fragmentView.
     */
    public boolean isFragmentDataInitialized() {
        return fragmentDataInitialized;
    }
    /**
     * Setting this to false makes the next onCreateView call initializeFragmentData again.
     */
    public void setFragmentDataInitialized(boolean value) {
        this.fragmentDataInitialized = value;
    }

    /** ID of fragment layout in xml. Default - simple layout  */
    private int fragmentLayoutID = R.layout.default_layout;
    protected int getFragmentLayoutID() {
        return fragmentLayoutID;
    }
    /**
     * Setting default_layout switches off binding and loading.
     */
    protected void setFragmentLayoutID(int value) {
        this.fragmentLayoutID = value;
    }

    /** Name of filter in SharedPreferences, in which fragment sellection will be saved */
    private String preferencesFilterName;
    protected String getPreferencesFilterName() {
        return this.preferencesFilterName;
    }
    protected void setPreferencesFilterName (String value) {
        this.preferencesFilterName = value;
    }

    /** IF set to true - last (and only last) toolbar spinner selection will be preserved in app settings by changing onItemSelectedListener on new, that will save spinner position in preferences */
    private boolean toolbarSpinnerSelectionPreserved = false;
    protected boolean isToolbarSpinnerSelectionPreserved() {
        return toolbarSpinnerSelectionPreserved;
    }
    protected void setToolbarSpinnerSelectionPreserved(boolean value) {
        this.toolbarSpinnerSelectionPreserved = value;
    }

    /** Toolbar spinner ativation flag. Will be enabled if fragment decides to show spinner */
    private boolean toolbarSpinnerEnabled= false;
    protected boolean isToolbarSpinnerEnabled() {
        return toolbarSpinnerEnabled;
    }
    protected void setToolbarSpinnerEnabled(boolean value) {
        this.toolbarSpinnerEnabled = value;
    }

    /** ID of SwipeToRefresh in main fragment layout*/
    private int swipeToRefreshLayoutID= 0;
    protected int getSwipeToRefreshLayoutID() {
        return swipeToRefreshLayoutID;
    }
    protected void setSwipeToRefreshLayoutID(int value) {
        this.swipeToRefreshLayoutID = value;
    }

    /** IF set to true - swipeToRefresh is available in fragment */
    private boolean swipeToRefreshEnabled = false;
    protected boolean isSwipeToRefreshEnabled() {
        return swipeToRefreshEnabled;
    }
    protected void setSwipeToRefreshEnabled(boolean value) {
        this.swipeToRefreshEnabled = value;
    }

    private int toolbarMenuId = R.menu.menu_main;
    protected int getToolbarMenuId() {
        return toolbarMenuId;
    }
    protected void setToolbarMenuId(int value) {
        this.toolbarMenuId = value;
    }

    /**  If 'true' - will force system to put "UP" button into ActionBar.
     * Useful, when need to make implementation similar to main activity, but put fragment in activity */
    private boolean actionBarEnabled = false;
    protected boolean isActionBarEnabled() { return actionBarEnabled; }
    protected void setAtionBarEnabled(boolean value) {
        this.actionBarEnabled = value;
    }

    /** Default text, showing, if fragment is empty for any reason */
    private int defaultEmptyFragmentTextId= 0;
    public int getDefaultEmptyFragmentTextId() { return defaultEmptyFragmentTextId; }
    protected void setDefaultEmptyFragmentTextId(int value) { defaultEmptyFragmentTextId = value; }

    /** Flag, indicates that fragment can't be properly initialized, and should stop any data loading operations */
    private boolean preLoadValidationFailed = false;
    protected boolean isPreLoadValidationFailed () { return preLoadValidationFailed; }

    /** Приватная ссылка на само Представление фрагмента. Предоставляется универсальный доступ к представлению из inherited дочерних классов
     *  ВАЖНО! setFragmentView выполняется непосредственно в onCreateView. Поэтому вызов getFragmentView до onCreateView вернет null. */
    protected View fragmentView;
    /**
     * Null until onCreateView has run.
     */
    public View getFragmentView() { return fragmentView;}
    //endregion

    //region Overridable Properties/methods


    /**
     * Provides fragment's title, if needs. Has to return title string as result.
     * Called from disposable base functions
     */
    protected String getTitle() {
        // A null or empty title lets the toolbar spinner be used instead.
        return null;
    }

    /* List of registered data observers */
    private ArrayList<UriContentObserver> loaderUriContentObservers= new ArrayList<UriContentObserver>();
    /* List to store Uri's of registered data observers */
    private ArrayList<Uri> loaderObserversUri = null;
    /**
     * The list must be set before onCreateView, where observers are registered.
     */
    protected ArrayList<Uri> getLoaderObserversUri() { return loaderObserversUri; }
    protected void setLoaderObserversUri(ArrayList<Uri> value) { this.loaderObserversUri = value; }
    //endregion

    //region Internal Properties
    /** Save fragment-given cursorLoader to global variable for using inside base-part methods          */
    protected LoaderManager.LoaderCallbacks<Cursor> cursorLoaderCallbacks = null;

    /** Inflater, полученный в onCreateView */
    protected LayoutInflater inflater;

    /** SwipeToRefresh component of fragment layout */
    protected SwipeRefreshLayout swipeToRefresh;
    //endregion

    //region Events/Handlers/Others

    /**
     * Base implementation of fragment init end data bind. Should not be overrided
     * @param layoutInflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(layoutInflater, container, savedInstanceState);

        //Note: initializeFragmentData should be done only for initialized fragments to remove fragment creation duplication.
        if (!isFragmentDataInitialized()) {
            // Runs once per instance. The flag outlives the view, so recreating the view after a
            // back-stack return does not define the data again.
            initializeFragmentData(getContext());
            setFragmentDataInitialized(true);
        }

        //Connecting observers
        registerLoaderObservers();
        inflater = layoutInflater;

        //Loader callbacks are handled by this fragment
        cursorLoaderCallbacks = this;

        //Fragment preload validator
        String feedbackMessage = "";
        if (this instanceof IPreLoadValidator) {

            IPreLoadValidator validatyConfig = (IPreLoadValidator) this;
            UserAuthentication userAuthentication = new UserAuthentication(getContext());

            // The checks run in order: login, then authorization, then data validity. The message
            // chosen below follows the same order, so only the first failing check is reported,
            // and each check may be called twice.
            if (
                    (validatyConfig.isUserLoginRequired() && !userAuthentication.IsLoggedIn())
                            || !validatyConfig.isUserAuthorized(getContext())
                            || !validatyConfig.isPreLoadDataValid(getContext())
                    ) {
                Log.d(TAG, "onCreateView: IPreLoadValidator failed");
                preLoadValidationFailed = true;

                if (validatyConfig.isUserLoginRequired() && !userAuthentication.IsLoggedIn()) {
                    feedbackMessage = getResources().getString(R.string.you_are_logged_out_message);
                }
                else if (!validatyConfig.isUserAuthorized(getContext())) {
                    feedbackMessage =  getResources().getString(R.string.access_denied_error);
                }
                else if (!validatyConfig.isPreLoadDataValid(getContext()) && getDefaultEmptyFragmentTextId() != 0) {
                    feedbackMessage = getString(getDefaultEmptyFragmentTextId());
                }

                // Forcing default_layout here is what stops data binding. Both onCreateView and
                // onViewCreated test the layout id, so any fragment whose own layout is
                // default_layout also gets no toolbar setup, refresh wiring or loading.
                setFragmentLayoutID(R.layout.default_layout);
            }
        }

        // Inflate the layout for this fragment
        fragmentView = layoutInflater.inflate(getFragmentLayoutID(), container, false);

        //Fragment posible use cases:
        // 1) Simple-mode fragment with simple view, located anywhere. It only contains text message. In this case set method.
        // 2) Fragment inclusion as simple host. In this case nothing need to be set.
        // 3) Fragment as a list/card/etc with a data binding

        if (getFragmentLayoutID() == R.layout.default_layout) {
            //Display preset text (permissions error)
            showAsEmpty(true, feedbackMessage);
        }

        else {

            //Binding toolbat
            //If fragment hosted in activity, i have to decide whether i reset the Spinner or not. It is controlled by top level activity
            if (FragmentLoader.getHasToolbarControlBundleArgument(this)) {

                String title = getTitle();
                // The spinner is used only when it is enabled and there is no title. The order
                // matters: items are filled first, then the saved selection is restored, and the
                // listener is attached last.
                if (isToolbarSpinnerEnabled() && (title == null || title.isEmpty()) ) {

                    // Использование спиннеров
                    getActivity().setTitle(null);
                    // Заполняет спиннер данными из БД
                    fillToolBarSpinner();
                    // Загрузка последнего выбранного элемента
                    loadToolBarSpinnerSelectionFromPreferences();
                    // Инициализация события в спинере
                    setToolbarSpinnerItemSelectionListener();

                    Spinner spinner = getToolbarSpinner();
                    if (spinner != null) {
                        spinner.setVisibility(View.VISIBLE);
                    }

                }
                else {
                    // Инициализация заголовка
                    getActivity().setTitle(title);

                    // Закрытие спинера: на данном этапе спинер уже может быть невидимым, всеравно ставим еще раз.

                    Spinner spinner = getToolbarSpinner();
                    if (spinner != null) {
                        spinner.setVisibility(View.GONE);
                    }

                }

            }

            //refresh  component
            swipeToRefresh = (SwipeRefreshLayout) fragmentView.findViewById(getSwipeToRefreshLayoutID());
            // Refresh is wired only when the layout has the view and the flag is on; otherwise an
            // existing view is disabled so that a pull does nothing.
            if (swipeToRefresh != null && isSwipeToRefreshEnabled() ) {
                swipeToRefresh.setEnabled(true);
                swipeToRefresh.setOnRefreshListener(this);
            }
            else if (swipeToRefresh != null) {
                swipeToRefresh.setEnabled(false);
            }
        }

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Binding data
        if (getFragmentLayoutID() != R.layout.default_layout) {
            // Every time a view is created, the default loader is reused or created and forced to
            // load again.
            loadFragmentData(false);

            // Action bar setup also runs again after every finished load.
            if (this instanceof IActionbar) {
                initializeActionbar();
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        //Searching mode reseted. Restore search query, if had saved
        if (savedInstanceState != null) {
            // Updated only when there is saved state; isViewStateRestored compares against this
            // time.
            lastViewStateRestoreTime = new Date();

            //Setup query string from previous state
            viewStateRestoredSearchQuery = savedInstanceState.getString(BUNDLE_SEARCH_QUERY, null);
            Log.v(TAG, "onViewStateRestored: search query=" + viewStateRestoredSearchQuery);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        //Check for in-search state
        if (isSearchInProgress() && toolbarSearchView != null && toolbarSearchView.getQuery() != null && !toolbarSearchView.getQuery().toString().trim().isEmpty()) {
            Log.v(TAG, "onSaveInstanceState: saving search query=" + toolbarSearchView.getQuery());
            outState.putString(BUNDLE_SEARCH_QUERY, String.valueOf(toolbarSearchView.getQuery()));
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        //Создание тулбара
        if (FragmentLoader.getHasToolbarControlBundleArgument(this) && getActivity() != null && getActivity().getMenuInflater() != null) {

            // The menu is inflated only when the host passed the toolbar-control argument. The
            // activity's inflater is used here, not the parameter.
            getActivity().getMenuInflater().inflate(getToolbarMenuId(), menu);

            //If fragment is ISearchableFragment instance, procced search events
            if (this instanceof ISearchableFragment) {
                Log.d(TAG, "onCreateOptionsMenu: ISearchableFragment=true");
                addFragmentSearchMenuListener((ISearchableFragment) this, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (this instanceof ISearchableFragment) {
            ISearchableFragment fragment = (ISearchableFragment) this;

            //Interception of button "filter" if fragment implements ISearchableFragment interface
            if (fragment.isToolbarFilterMenuEnabled() &&  item.getItemId() == R.id.action_filter) {
                fragment.loadFilterDialog();
            }

            if (item.getItemId() == R.id.action_options) {
                LoadOptionMenuMessage();
            }
        }

        // The item is not consumed here: the base result is returned, so other handlers still
        // receive it.
        return super.onOptionsItemSelected(item);
    }

    /** Iniitialize basic elements */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When toolbar control is on, the host must be an AppCompatActivity, because the cast
        // below assumes it.
        super.onActivityCreated(savedInstanceState);

        // Adds ActionBar UP button if fragment is started as independed view in Activity and options are set
        if (FragmentLoader.getHasToolbarControlBundleArgument(this)
                && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
        {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(isActionBarEnabled());
        }
    }

    //Чтобы обновлялась вьюха вслед за измененеием данных, использую CursorLoader.
    //Для подключения слушателя создаю контент-обзёрвер и ассоциирую его с Uri адресом. При изменении данных у такой Uri он оповещает обс
    class UriContentObserver extends ContentObserver {

        public UriContentObserver(Handler h) {
            super(h);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Also accept changes that this observer itself triggered through notifyChange.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Runs on the looper of the Handler passed in at registration. It rebuilds the spinner
            // in the same order as onCreateView, then restarts only the default loader; other
            // loader ids are not restarted.
            super.onChange(selfChange);

            fillToolBarSpinner();
            loadToolBarSpinnerSelectionFromPreferences();
            setToolbarSpinnerItemSelectionListener();

            getLoaderManager().restartLoader(DEFAULT_LOADER_ID, null, cursorLoaderCallbacks);
        }
    }

    @Override
    public void onRefresh() {
        // Uses initLoader, and the forced load queries the existing loader again.
        loadFragmentData(false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        //Note: this method SHOULD be overridden in child fragments
        return null;
    }

    /** Base implementation of loaderFinish event handler. Should not be overrided */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        String logMessage;
        if (loader == null) {
            logMessage = "loader=null";
        }
        else {
            logMessage = "loader#" + loader.getId();
        }

        if (data == null) {
            logMessage = logMessage.concat(", data=null");
        }
        else {
            logMessage = logMessage.concat(", data.count=" + data.getCount());
        }

        Log.v(TAG, "onLoadFinished: started with " + logMessage);

        //Binding data according query data
        if (loader != null) {

            // Data is bound before any saved search query is restored, so the filter applies to
            // the new rows.
            bindFragmentData(loader, data);

            //Search state restoration sections - to restore search query from saved ViewState
            if (isSearchInProgress() && toolbarSearchView != null && TextUtils.isEmpty(toolbarSearchView.getQuery())  && !TextUtils.isEmpty(viewStateRestoredSearchQuery)) {
                Log.v(TAG, "onLoadFinished: isSearchInProgress=true with search query. apply filter to new binding");
                // Marks the query below as a restore; setQuery(..., true) submits it, and the
                // text-change and submit callbacks pass this flag to the fragment. Only the search
                // task's onFinish or onError resets it to false.
                restoringSearchState = true;
                toolbarSearchView.setQuery(viewStateRestoredSearchQuery, true);
                // Cleared so the saved query is applied once, after the first load that finds the
                // search view open and empty.
                viewStateRestoredSearchQuery = null;
            }
        }

        // View updates are skipped when the load finishes after the view has been destroyed.
        if (getView() != null) {

            //Hide "progress" icon
            LayoutHelper.setProgressBarVisibility(fragmentView, false);

            //refresh component behavior. Switch off "refresh" animation in any case
            if (swipeToRefresh != null) {
                swipeToRefresh.setRefreshing(false);
            }

            //Showing "empty" message, if data is empty or wasn't loaded
            showAsEmpty(isFragmentDataEmpty());
        }

        if (this instanceof IActionbar) {
            initializeActionbar ();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Определяет данные, которые будут использоваться фрагментом. Пользовательский синхронизатор будет переопределять этот метод и писать свои данные
     */
    protected abstract void initializeFragmentData(Context context);

    /** Инициализация Loader'а фрагмента (чтоб не дублировать по 100 раз конструкцию из 3ех строк методом )*/
    protected void loadFragmentData (int loaderID, boolean restartLoader) {

        //Save loaders to remove it later
        if (!usedLoaderIDs.contains(loaderID)) {
            // Ids are recorded even while the fragment is detached and are kept without
            // duplicates, so onDestroy destroys every loader this fragment ever asked for.
            usedLoaderIDs.add(loaderID);
        }

        //Started only for attached fragments
        if (isAdded()) {
            // Nothing is loaded while the fragment is not added; only the id is recorded.
            Loader<Cursor> loader;

            //Get relative loader instance (or restart/create new)
            if (restartLoader) {
                // restartLoader discards the existing loader with this id and its data; initLoader
                // reuses it if one exists.
                loader = getLoaderManager().restartLoader(loaderID, null, cursorLoaderCallbacks);
            }
            else {
                loader = getLoaderManager().initLoader(loaderID, null, cursorLoaderCallbacks);
            }

            //Start loading if loader exists
            if (loader != null) {

                //Hiding "external" empty message
                if (getView() != null) {
                    LayoutHelper.showHideEmptyStyle(getView(), null, false);
                }

                //Hiding content on fragment, showing progress bar
                ViewGroup contentLayout = (ViewGroup) fragmentView.findViewById(R.id.content_layout);
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.GONE);
                }
                // Progress stays visible until onLoadFinished hides it, and that happens only
                // while the fragment still has a view.
                LayoutHelper.setProgressBarVisibility(fragmentView, true);

                // forceLoad runs even after initLoader, so every call queries again instead of
                // only handing back cached data.
                loader.forceLoad();
            }
        }
    }
    /** Загрузка данных для Loader'а по умолчанию (callback в базовом фрагменте) */
    protected void loadFragmentData (boolean restartLoader) {
        loadFragmentData(DEFAULT_LOADER_ID, restartLoader);
    }

    /**
     * Заполнение фрагмента даннными из Cursor
     * Переопределяется в производных фрагментах
     * @param query - ссылка на запрос (необходимо для того, чтоб определять к какму запросу мы биндим данные)
     * @param data - ссылка на данные, которые будут использоваться для запроса
     */
    protected void bindFragmentData(Loader<Cursor> query, Cursor data) {
    }

    /** Переопределяется, чтобы понять, пуст ли фрагмент(false - не пуст, true - пуст) */
    protected boolean isFragmentDataEmpty () {
        return false;
    }

    /** Получение ссылки на действующий тулбар */
    protected android.support.v7.widget.Toolbar getToolbar() {
        // Requires an attached activity; getToolbarSpinner checks for one before calling this.
        return (Toolbar) getActivity().findViewById(R.id.toolbar);
    }

    /** Получение ссылки на дропдаун в тулбаре */
    protected Spinner getToolbarSpinner() {
        if (getActivity() != null) {
            Toolbar toolbar = getToolbar();
            if (toolbar != null) {
                return (Spinner) toolbar.findViewById(R.id.spinner);
            }
        }

        return null;
    }

    /** Заполняет тулбар-спинер данными, получаемыми из getToolbarSpinnerItems() */
    protected void fillToolBarSpinner() {

        Spinner spinner = getToolbarSpinner();
        if (spinner != null) {

            List<KeyValuePair> list = getToolbarSpinnerItems();
            // A null or empty item list leaves the spinner's current adapter in place.
            if (list != null && list.size() != 0) {

                // Адаптер
                ArrayAdapter<KeyValuePair> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, list);
                // Определяем разметку для использования при выборе элемента
                dataAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
                // Применяем адаптер к элементу spinner
                spinner.setAdapter(dataAdapter);
            }
        }
    }

    /**  Переопределяется в дочерних фрагментах, чтобы определить данные для фрагмента */
    protected List<KeyValuePair> getToolbarSpinnerItems() { return new ArrayList<KeyValuePair>(); }

    /**  Загрузка выбранного значения от последнего вызова метода в тулбар спинер */
    protected void loadToolBarSpinnerSelectionFromPreferences () {

        int selectedView = 0;
        if (preferencesFilterName != null && isToolbarSpinnerSelectionPreserved()) {
            SharedPreferences settings = getActivity().getSharedPreferences(preferencesFilterName, Context.MODE_PRIVATE);
            // Position 0 is used when no name is set, preservation is off or nothing has been
            // saved.
            selectedView = settings.getInt(PREFERENCES_FILTER_LIST_VIEW, 0);
        }

        Spinner spinner = getToolbarSpinner();
        // A saved index is applied only if it is within the current item count; for example, 3
        // with two items keeps the current selection.
        if (spinner != null && spinner.getCount() > selectedView) {
            spinner.setSelection(selectedView);
        }

    }

    /**  Сохранение выбранного значения тулбар спинера в настройки */
    protected void saveToolbarSpinnerSelectionIntoPreferences() {

        Spinner spinner = getToolbarSpinner();
        // Saving needs only the preferences name, not the preservation flag; commit writes
        // synchronously.
        if (preferencesFilterName != null && spinner != null) {
            SharedPreferences sp = getActivity().getSharedPreferences(preferencesFilterName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(PREFERENCES_FILTER_LIST_VIEW, spinner.getSelectedItemPosition());
            editor.commit();
        }
    }

    /** !!! Метод должен вызываться после fillToolBarSpinner */
    protected void setToolbarSpinnerItemSelectionListener () {

        // The spinner tag holds the last position seen. While the tag is null, the first callback
        // only records the position, so setting the adapter or restoring a selection does not
        // trigger an extra reload.
        final Spinner spinner = getToolbarSpinner();
        if (spinner != null) {

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                /**
                 * <p>Callback method to be invoked when an item in this view has been
                 * selected. This callback is invoked only when the newly selected
                 * position is different from the previously selected position or if
                 * there was no selected item.</p>
                 * <p>
                 * Implementers can call getItemAtPosition(position) if they need to access the
                 * data associated with the selected item.
                 *
                 * @param parent   The AdapterView where the selection happened
                 * @param view     The view within the AdapterView that was clicked
                 * @param position The position of the view in the adapter
                 * @param id       The row id of the item that is selected
                 */
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    //saving list selection value into preference
                    saveToolbarSpinnerSelectionIntoPreferences();

                    //reloading data only when a previously stored selection changed
                    if (spinner.getTag() != null && position != (Integer) spinner.getTag()) {
                        // For example, with tag 0 and the user picking 2: the selection is saved,
                        // the tag becomes 2 and the default loader restarts. Picking 2 again
                        // leaves the tag unchanged and starts no reload.
                        Log.d(TAG, "onItemSelected: tag changed");
                        spinner.setTag(position);

                        loadFragmentData(true);
                    } else {
                        Log.d(TAG, "onItemSelected: tag not changed");
                        spinner.setTag(position);
                    }
                }

                /**
                 * Callback method to be invoked when the selection disappears from this
                 * view. The selection can disappear for instance when touch is activated
                 * or when the adapter becomes empty.
                 *
                 * @param parent The AdapterView that now contains no selected item.
                 */
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Destroying all fragment loaders
        for (Integer loaderID: usedLoaderIDs) {
            // Destroys every loader id recorded by loadFragmentData.
            getLoaderManager().destroyLoader(loaderID);
        }

        //Disconnecting observers
        unRegisterLoaderObservers();

        if (toolbarSearchView != null) {
            toolbarSearchView.clearFocus();
        }
        // Needs the activity to still be available at this point.
        LayoutHelper.hideKeyboard(getActivity().getWindow());
    }

    /**
     * Method, that provides index of selected item in list, that corresponds to specific filter
     * @return
     */
    protected int getSelectedView () {
        // Requires the toolbar spinner to exist.
        Spinner spinner = getToolbarSpinner();
        int selectedView = spinner.getSelectedItemPosition();

        return selectedView;
    }

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     * Utility function to handle menu creating.
     * Base Fragment uses it from onCreateOptionsMenu
     * @param fragment
     * @param menu
     */
    private void addFragmentSearchMenuListener (final ISearchableFragment fragment, Menu menu) {
        Log.d("ActivityBase", "addFragmentMenuListener: ");

        if (menu != null) {

            // Either item may be missing from the menu; missing ones are skipped.
            final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            final MenuItem filterMenuItem = menu.findItem(R.id.action_filter);

            if (filterMenuItem != null) {
                filterMenuItem.setVisible(fragment.isToolbarFilterMenuEnabled());
            }

            if (searchMenuItem != null) {
                Log.d("ActivityBase", "addFragmentMenuListener: searchMenuItem not null, visible=" + fragment.isToolbarSearchMenuEnabled());
                searchMenuItem.setVisible(fragment.isToolbarSearchMenuEnabled());

                // The menu's search item must use the support SearchView as its action view for
                // this cast.
                toolbarSearchView = (SearchView) searchMenuItem.getActionView();
                if (toolbarSearchView != null) {
                    Log.d("ActivityBase", "addFragmentMenuListener: toolbarSearchView not null");

                    toolbarSearchView.setOnSearchClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            //Switch the "search enabled" flag
                            searchInProgress = true;

                            //Allow fragment do extra actions
                            fragment.OnSearchOpen(v);

                            //Hiding all menu items, except "search"
                            setToolbarMenuItemsVisibilityForSearch(fragment, menu, searchMenuItem, true);

                            //Hiding spinner, if using spinner mode on toolbar. If displaying spinner, hide it
                            if (isToolbarSpinnerEnabled()) {
                                Spinner spinner = getToolbarSpinner();

                                if (spinner != null) {
                                    spinner.setVisibility(View.GONE);

                                    //Проверяем, установлен ли текст на спинере, если да -помещаем в титле, если нет, то ничего не помещаем
                                    if (spinner.getSelectedItem() != null) {
                                        // The title shows the selected item's string form, the
                                        // same text the ArrayAdapter displays.
                                        getActivity().setTitle(String.valueOf(spinner.getSelectedItem()));
                                    }
                                }
                            }

                        }
                    });

                    //Search state restoration sections - to restore search query from saved ViewState
                    Log.d(TAG, "addFragmentSearchMenuListener: viewStateRestoredSearchQuery=" + viewStateRestoredSearchQuery);
                    if (!TextUtils.isEmpty(viewStateRestoredSearchQuery)) {
                        Log.d(TAG, "addFragmentSearchMenuListener: expanding search view");
                        // Restoring only reopens the search view here; clearFocus keeps the
                        // keyboard closed. The saved text itself is applied in onLoadFinished,
                        // after data has been bound.
                        searchMenuItem.expandActionView();
                        // setIconified(false) goes through the search-open path, so the click
                        // listener above sets searchInProgress; onLoadFinished needs that flag
                        // before it restores the query.
                        toolbarSearchView.setIconified(false);
                        toolbarSearchView.clearFocus();
                    }

                    toolbarSearchView.setOnCloseListener(new SearchView.OnCloseListener() {

                        @Override
                        public boolean onClose() {

                            fragment.OnSearchClose();
                            setToolbarMenuItemsVisibilityForSearch(fragment, menu, searchMenuItem, false);
                            searchInProgress = false;

                            //Get the title again (to get actual value, otherwise it's impossible to know)
                            String title = getTitle();
                            if (isToolbarSpinnerEnabled() && (title == null || title.isEmpty())) {

                                Spinner spinner = getToolbarSpinner();
                                // On close, the spinner reappears only when it has more than one
                                // item, while onCreateView shows it whatever its count.
                                if (spinner != null && spinner.getCount() > 1) {
                                    spinner.setVisibility(View.VISIBLE);

                                    getActivity().setTitle(null);
                                }
                            }
                            // Returning false lets SearchView carry out its default close
                            // behaviour after this handler.
                            return false;
                        }
                    });

                    toolbarSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextSubmit(final String query) {

                            final ProgressDialog progressDialog =  DialogHelper.getProgressBarDialog(getActivity(), FragmentBase.this.getContext().getString(R.string.searching_data));

                            IAsyncTaskCallbackListener callbackListener = new IAsyncTaskCallbackListener() {

                                @Override
                                public void onFinish(Object result) {

                                    progressDialog.dismiss();

                                    if (!isAdded()) {
                                        restoringSearchState = false;
                                        return;
                                    }

                                    // The task passes the boxed boolean returned by
                                    // OnSearchQuerySubmit, so this cast expects a Boolean.
                                    boolean feedback = (boolean) result;
                                    // The keyboard is hidden and the query is applied only when
                                    // the fragment reports that the submit succeeded.
                                    if (feedback) {
                                        //Clean the focus (to hide keyboard)
                                        toolbarSearchView.clearFocus();
                                        LayoutHelper.hideKeyboard(getActivity().getWindow());

                                        fragment.OnSearchQueryApplied(query, restoringSearchState);
                                    }

                                    // Reset after success and failure alike, so later submits are
                                    // not treated as restores.
                                    restoringSearchState = false;
                                    showAsEmpty(isFragmentDataEmpty(), R.string.no_results_found);
                                }

                                @Override
                                public void onError(Throwable error) {
                                    progressDialog.dismiss();

                                    restoringSearchState = false;
                                }
                            };

                            progressDialog.show();

                            searchingAsyncTask searchingAsyncTask = new searchingAsyncTask(fragment, query, callbackListener);
                            searchingAsyncTask.execute();

                            // Returning true marks the submit as handled, so SearchView does not
                            // run its default search action.
                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String query) {

                            // Each text change is handled synchronously on the UI thread; only
                            // submits go through the background task.
                            boolean feedback = fragment.OnSearchQueryChange(query);
                            if (feedback) {
                                fragment.OnSearchQueryApplied(query, restoringSearchState);
                            }
                            showAsEmpty(isFragmentDataEmpty(), R.string.no_results_found);

                            return true;
                        }
                    });
                }
            }
        }
    }

    //endregion

    //region Utility class

    /**
     * Threaded class to handle filter data in background
     */
    private class searchingAsyncTask extends AsyncTask<Void, Void, Void> {

        boolean feedback;
        private boolean hasError = false;
        String query;
        ISearchableFragment fragment;
        IAsyncTaskCallbackListener callbackListener;

        private Exception backgroundException;

        public searchingAsyncTask (ISearchableFragment fragment, String query, IAsyncTaskCallbackListener callbackListener) {
            this.query = query;
            this.fragment = fragment;
            this.callbackListener = callbackListener;
        }

        @Override
        protected Void doInBackground(Void... urls) {
            try {
                // Runs on a background thread, so the fragment's submit handler must not touch
                // views. It also reads restoringSearchState from this thread.
                feedback = fragment.OnSearchQuerySubmit(query, restoringSearchState);

            } catch (Exception e) {

                // Any exception is kept and reported to onError on the UI thread instead of
                // escaping the task.
                hasError = true;
                backgroundException = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!hasError) {
                callbackListener.onFinish(feedback);
            } else {
                if(hasError) {
                    callbackListener.onError(backgroundException);
                }
                else {
                    callbackListener.onError(null);
                }
            }
        }
    }

    /**
     * Set "empty" style if fragment is empty. Subscribe for "text not found" message change isEmpty
     * @param isEmpty
     */
    public void showAsEmpty(boolean isEmpty) {

        // Resource ids are positive, so 0 means no default text is set.
        if (getDefaultEmptyFragmentTextId() > 0) {
            LayoutHelper.setEmptyStyleVisibility(getView(), getString(getDefaultEmptyFragmentTextId()), isEmpty);
        }
        else {
            LayoutHelper.setEmptyStyleVisibility(getView(), null, isEmpty);
        }
    }

    /**
     * Set 'empty' style if fragment is empty with custom message
     * @param isEmpty
     * @param messageID resourceID for view text
     */
    public void showAsEmpty(boolean isEmpty, int messageID) {

        // A non-positive id falls back to the default empty text.
        if (messageID > 0) {
            LayoutHelper.setEmptyStyleVisibility(getView(), getString(messageID), isEmpty);
        }
        else {
            showAsEmpty(isEmpty);
        }
    }

    /**
     * Set 'empty' style if fragment is empty with custom message
     * @param isEmpty
     * @param message string for view text
     */
    public void showAsEmpty(boolean isEmpty, String message) {

        // A null or empty message falls back to the default empty text.
        if (message == null || message.isEmpty()) {
            showAsEmpty(isEmpty);
        }
        else {
            LayoutHelper.setEmptyStyleVisibility(getView(), message, isEmpty);
        }
    }

    /**
     * Setting search UX depending on search state
     * @param fragment
     * @param menu
     * @param searchMenuItem
     * @param searchVisible
     */
    private void setToolbarMenuItemsVisibilityForSearch (ISearchableFragment fragment, Menu menu, MenuItem searchMenuItem, boolean searchVisible) {

        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {

                MenuItem item = menu.getItem(i);
                // Every item except search is hidden while searching and shown again on close.
                if (item != null && item != searchMenuItem) {

                    // The filter item comes back only if the fragment enables it.
                    if (item.getItemId() == R.id.action_filter) {
                        //Set visibility only if it's innactive
                        item.setVisible( fragment.isToolbarFilterMenuEnabled() && !searchVisible);
                    }
                    else {
                        item.setVisible(!searchVisible);
                    }

                    if (!searchVisible) {
                        // Called once for each non-search item when search closes.
                        fragment.OnSearchClosing(item);
                    }
                }
            }
        }
    }

    /**
     * Allows fragment to programmatically close search interface.
     * Would be useful for fragments that use some combobox like filters, editviews for query input and so on
     */
    protected void closeToolbarSearch() {
        if (toolbarSearchView != null) {
            // The query is cleared without submitting before iconifying, so iconifying acts as a
            // close instead of only erasing text.
            toolbarSearchView.setQuery("", false);
            toolbarSearchView.setIconified(true);
        }
    }

    /**
     * Inflate current fragment actionbar if supports ActionbarStyle interface
     */
    private void initializeActionbar () {

        final FrameLayout fabLayout = (FrameLayout) fragmentView.findViewById(R.id.actionbar_fab_layout);
        final RelativeLayout buttonsLayout = (RelativeLayout) fragmentView.findViewById(R.id.actionbar_buttons_layout);
        // Layouts without both containers have no action bar, so nothing else is looked up.
        if (fabLayout == null || buttonsLayout == null) {
            //Actionbar controls are unavailable
            return;
        }

        //Has reference to all material design components
        final FloatingActionButton fab = (FloatingActionButton) fragmentView.findViewById(R.id.actionbar_fab);
        final FloatingActionsMenu fabMenu = (FloatingActionsMenu) fragmentView.findViewById(R.id.actionbar_fam);
        // The label side follows the configured layout direction.
        fabMenu.setLabelsPosition(getResources().getConfiguration().getLayoutDirection());

        RelativeLayout button1 = (RelativeLayout) fragmentView.findViewById(R.id.actionbar_button_1);
        RelativeLayout button2 = (RelativeLayout) fragmentView.findViewById(R.id.actionbar_button_2);
        RelativeLayout button3 = (RelativeLayout) fragmentView.findViewById(R.id.actionbar_button_3);
        RelativeLayout button4 = (RelativeLayout) fragmentView.findViewById(R.id.actionbar_button_4);
        // All four buttons are hidden before the subclass initializes them. That way, visibility
        // left from an earlier call does not survive, and the container is shown below only when
        // the subclass made at least one button visible.
        button1.setVisibility(View.GONE);
        button2.setVisibility(View.GONE);
        button3.setVisibility(View.GONE);
        button4.setVisibility(View.GONE);

        final ArrayList<RelativeLayout> buttons = new ArrayList<>();
        // Indexes 0 to 3 map to button_1 to button_4; subclasses receive the list in this order.
        buttons.add(0, button1);
        buttons.add(1, button2);
        buttons.add(2, button3);
        buttons.add(3, button4);

        IActionbar actionbar =  (IActionbar) this;

        switch (actionbar.getActionbarStyle()) {

            case FLOATING_ACTION_BUTTON:
                fabLayout.setVisibility(View.VISIBLE);
                actionbar.initializeFloatingActionButton(fab);
                break;

            case FLOATING_ACTION_MENU:
                Log.d(TAG, "initializeActionbar: menu");
                floatingMenuExpandCollapsListener(fabMenu, fabLayout);
                fabLayout.setVisibility(View.VISIBLE);
                actionbar.initializeFloatingActionMenu(fabMenu);
                break;

            case BUTTONS:
                actionbar.initializeActionbarButtons(buttons);
                if (isActionbarButtonsVisible(buttons)) {
                    buttonsLayout.setVisibility(View.VISIBLE);
                }
                break;

            case ADJUSTABLE_FLOATING_ACTION_BUTTON:
                // Tablets get inline buttons; other devices get the floating action button or
                // menu.
                if (getResources().getBoolean(R.bool.isTablet)) {
                    actionbar.initializeActionbarButtons(buttons);
                    if (isActionbarButtonsVisible(buttons)) {
                        buttonsLayout.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    //Mobile experience
                    fabLayout.setVisibility(View.VISIBLE);
                    actionbar.initializeFloatingActionButton(fab);
                }
                break;

            case ADJUSTABLE_FLOATING_ACTION_MENU:
                if (getResources().getBoolean(R.bool.isTablet)) {
                    actionbar.initializeActionbarButtons(buttons);
                    if (isActionbarButtonsVisible(buttons)) {
                        buttonsLayout.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    //Mobile experience
                    floatingMenuExpandCollapsListener(fabMenu, fabLayout);
                    fabLayout.setVisibility(View.VISIBLE);
                    actionbar.initializeFloatingActionMenu(fabMenu);
                }
                break;
        }
    }

    /**
     * True when any button in the list is VISIBLE, false when none are or the list is empty.
     */
    private boolean isActionbarButtonsVisible (ArrayList<RelativeLayout> buttons) {

        boolean atLeastOneButtonVisible = false;
        for (RelativeLayout button : buttons) {
            if (button.getVisibility() == View.VISIBLE){
                atLeastOneButtonVisible = true;
                break;
            }
        }

        return atLeastOneButtonVisible;
    }


    protected void LoadOptionMenuMessage() {
        //virtual method
    }


    protected boolean isViewStateRestored(Date pinpointTime){
        // True only when the last restore happened strictly after pinpointTime. For example, a
        // restore 5 ms later gives true, and one in the same millisecond gives false. Before any
        // restore, the time is when the fragment was constructed.
        return (lastViewStateRestoreTime.getTime() - pinpointTime.getTime() > 0);
    }


    protected boolean isLandscapeLayout () {

        boolean orientationLandscape = false;

        if  ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orientationLandscape = true;
        }

        return orientationLandscape;
    }

    /**
     * Event handler that allows to handle click on floating menu parent layout.
     */
    private void floatingMenuExpandCollapsListener(final FloatingActionsMenu fabMenu, final FrameLayout fabLayout) {

        final Drawable expandColor =  new ColorDrawable(getResources().getColor(R.color.window_overlay));
        final Drawable collapseColor =  new ColorDrawable(Color.TRANSPARENT);

        fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener(){

            // Captured on every expand so the icon can be put back on collapse.
            Drawable originalIcon = null;

            @Override
            public void onMenuExpanded() {

                //save original icon
                originalIcon = fabMenu.getFabMenuDrawable();

                //Setup 'close' icon
                fabMenu.setDrawable(R.drawable.cancel_icon, R.color.icon_fab);

                //Show background to screen darkening
                fabLayout.setBackground(expandColor);
                // An alpha of 235 out of 255 leaves the overlay about 92% opaque.
                fabLayout.getBackground().setAlpha(235);

                // While the menu is expanded, a touch anywhere on the overlay collapses it and is
                // consumed.
                fabLayout.setOnTouchListener(new View.OnTouchListener(){ // blocks all clicks
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fabMenu.collapse();
                        return true;
                    }
                });
            }

            @Override
            public void onMenuCollapsed() {

                //Set original icon, because it could be gone after set "close" icon and FAB-menu icon could become blank
                if (originalIcon != null) {
                    fabMenu.setIcon(originalIcon);
                }

                fabLayout.setBackground(collapseColor);

                //Remove link on click event listener in screen
                fabLayout.setOnTouchListener(new View.OnTouchListener(){
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false lets touches pass through the collapsed layout.
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Used to register content observers for fragment, using uri data source
     * Should be called in fragment.onCreateVIew
     */
    protected void registerLoaderObservers() {

        // The Handler binds to the calling thread's looper, so onChange is delivered on the main
        // thread when this is called from onCreateView.
        Handler handler = new Handler();

        // Observers from an earlier view are detached first, so each Uri has a single observer.
        unRegisterLoaderObservers();
        loaderUriContentObservers.clear();

        // With no Uri list, no observers are registered.
        if (loaderObserversUri != null) {
            for (Uri uri : loaderObserversUri) {

                UriContentObserver uriContentObserver = new FragmentBase.UriContentObserver(handler);
                // Observers are kept so that unRegisterLoaderObservers can detach them.
                // Registration passes true, so changes to descendant Uris also notify.
                loaderUriContentObservers.add(uriContentObserver);

                //Subscribing to Uri changes
                getActivity().getContentResolver().registerContentObserver(uri, true, uriContentObserver);
            }
        }
    }

    /**
     * Used to get existing content observers registered for fragment uri data source and disconnect it from fragment.
     * Should be called in fragment onDestroy
     */
    protected void unRegisterLoaderObservers() {

        if (loaderUriContentObservers != null) {
            for (UriContentObserver uriContentObserver : loaderUriContentObservers) {

                //Disconnection from Uri changes
                getActivity().getContentResolver().unregisterContentObserver(uriContentObserver);
            }
        }
    }

//endregion
}
