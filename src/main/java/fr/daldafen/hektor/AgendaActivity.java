/*
 * Runs an agenda screen with three tabs: month (a Caldroid calendar above a day list), day (a
 * notebook list) and list (future appointments). Tab clicks swap the fragments in
 * calendarContainer and listContainer under two fixed tags, and the header arrows move the
 * calendar by a month or the list by a day depending on which fragment is found. Picking a date
 * stores selectedDate and selectedDateMark, which fill the header labels and the arguments of the
 * next list fragment. On tablets, creating or opening an appointment puts a wizard step or edit
 * fragment into calendarContainer on the back stack, and field edits coming from the base class
 * are routed by updateField to whichever of the two is showing.
 */
package fr.daldafen.hektor;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import fr.daldafen.hektor.adapters.CalendarAdapter;
import fr.daldafen.hektor.base.EntityAwareActivity;
import fr.daldafen.hektor.base.utils.CustomizationUtils;
import fr.daldafen.hektor.base.utils.InitListener;
import fr.daldafen.hektor.fragments.AppointmentDetailsEditFragment;
import fr.daldafen.hektor.fragments.AppointmentMandatoryDataStepFragment;
import fr.daldafen.hektor.fragments.AppointmentsListFragment;
import fr.daldafen.hektor.fragments.AppointmentsNotebookFragment;
import fr.daldafen.hektor.fragments.CalendarFragment;
import fr.daldafen.hektor.fragments.OptionChooserFragment;
import fr.daldafen.hektor.fragments.SimpleFutureAppointmentListFragment;
import fr.daldafen.hektor.fragments.utils.AgendaTypes;
import fr.daldafen.hektor.fragments.utils.AppointmentsDateLoaderListener;
import fr.daldafen.hektor.fragments.utils.AppointmentsDayListListener;
import fr.daldafen.hektor.fragments.utils.AppointmentsListBaseFragment;
import fr.daldafen.hektor.fragments.utils.AppointmentsListListener;
import fr.daldafen.hektor.fragments.utils.FutureAppointmentsListListener;
import fr.daldafen.hektor.fragments.utils.Option;
import fr.daldafen.hektor.models.Appointment;
import fr.daldafen.hektor.models.Property;
import fr.daldafen.hektor.models.utils.AttributeDescriptor;
import fr.daldafen.hektor.models.utils.AttributeDescriptorUtils;
import fr.daldafen.hektor.models.utils.AttributeValue;
import fr.daldafen.hektor.models.utils.ValueTypes;
import fr.daldafen.hektor.utils.CollectionUtils;
import fr.daldafen.hektor.utils.DateUtils;
import fr.daldafen.hektor.utils.StringUtils;
import fr.daldafen.hektor.views.FieldView;
import fr.daldafen.services.utils.FieldMapping;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.codepond.android.wizardroid.WizardStep;
import org.joda.time.DateTime;

/**
 * The activity is handed as the listener to every fragment it creates, so calendar, list, wizard
 * and option-chooser callbacks all come back to methods of this class.
 */
public class AgendaActivity extends EntityAwareActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, CaldroidListener, AppointmentsDayListListener, FutureAppointmentsListListener, AppointmentsListListener, AppointmentsDateLoaderListener, WizardStep.OnStepStateChangedListener, OptionChooserFragment.OptionChooserListener {
	
    /**
     * Tag of the Caldroid fragment in calendarContainer. Whether a fragment exists under this tag
     * decides whether the arrows change the month or the day, and whether resume and pause attach
     * a listener.
     */
    private static final String CALENDAR_FRAGMENT_TAG = "calendarfragment";

    /**
     * Every list fragment is added under this one tag by replaceListFragment, so a lookup by it
     * finds the single list fragment currently in listContainer.
     */
    private static final String LIST_FRAGMENT_TAG = "list_fragment";
	
    /**
     * Bundle key under which onSaveInstanceState stores selectedTabId and onCreate reads it back.
     */
    private static final String SELECTED_TAB_ID = "selected_tab";
	
    /**
     * View id of the active tab button, starting on the month tab. onCreate clicks the view with
     * this id to rebuild the same tab after recreation.
     */
    private int selectedTabId = R.id.month;

    /**
     * Month or day the header shows. onChangeMonth sets it to the first day of the month at
     * midnight, onDaySelected to the chosen day, and createCalendarArgs and the title builders
     * read it.
     */
    private DateTime currentDate;
	
    /**
     * Date whose appointments the list fragments load (through createListArgs) and which becomes
     * the start date of a new appointment.
     */
    private DateTime selectedDate;
	
    /**
     * Text taken from the tag of the selected calendar cell or from onDateLoaded. It is shown in
     * the header count label and passed to list fragments under "mark".
     */
    private String selectedDateMark;

    /**
     * Pops the top back-stack entry, which undoes the transaction that put a wizard step or edit
     * fragment into calendarContainer.
     */
    private Runnable backStackUpdater = new Runnable() {
		
        @Override
        public void run() {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentManager.popBackStack();
        }
		
    };
	
    /**
     * Created while the activity is constructed, so it posts to that thread's looper.
     * onStepStateChanged uses it to run backStackUpdater after the current callback returns
     * instead of inside it.
     */
    private Handler handler = new Handler();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base onCreate has already finished the activity, the layout and listeners are not
        // set up at all.
        if (isFinishing()) {
            return;
        }
		
        // A tab saved before recreation overrides the month default. A Bundle without the key
        // keeps R.id.month.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_TAB_ID)) {
	        this.selectedTabId = savedInstanceState.getInt(SELECTED_TAB_ID);
        }
		
        // The layout must be inflated before the init calls below, because each of them looks
        // views up by id.
        setContentView(R.layout.activity_agenda);
        this.initTabs();
        this.initCalendarHeader();
        this.setHeaderTitle(R.string.agenda_label);
        
        // Both dates start at the current instant, so the first calendar opens on this month and
        // the first list shows today.
        this.currentDate = new DateTime();
        this.selectedDate = new DateTime();
        
        View refreshButton = findViewById(R.id.refreshButton);
        refreshButton.setOnClickListener(this);
        
        // Clicking the stored tab goes through onClick, which builds that tab's fragments and
        // rechecks the radio group. If the layout has no view with that id, the month view is
        // built directly instead.
        View monthButton = findViewById(this.selectedTabId);
        
		if (monthButton != null) {
			monthButton.performClick();
		} else {
			this.initMonthView();
		}
		
	    // The create button is optional in the layout. When it is absent, onClick's create branch
	    // is never reached.
	    View create = findViewById(R.id.create);
	    
	    if (create != null) {
		    create.setOnClickListener(this);
	    }
	    
		// Tint applied to the header buttons below. The menu button is tinted only when the
		// screen_type resource reads "phone".
		ColorStateList currentColor = CustomizationUtils.getCurrentColor();
	    
        View menuButton = findViewById(R.id.menuButton);

        // screen_type is a string resource, so its value follows the resource qualifiers chosen
        // for the device's screen.
        String screenType = getString(R.string.screen_type);
        
        if ("phone".equals(screenType)) {
            CustomizationUtils.addColorMask(menuButton, currentColor);
        }
        
        View offlineButton = findViewById(R.id.offlineButton);
        CustomizationUtils.addColorMask(offlineButton, currentColor);
        CustomizationUtils.addColorMask(refreshButton, currentColor);
    }
	
    /**
     * Only the tab id is saved. The dates and the mark are rebuilt from the current time in
     * onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SELECTED_TAB_ID, this.selectedTabId);
    }
	
    /**
     * A calendar fragment restored by the FragmentManager after recreation has no listener. It is
     * reattached here, and onPause removes it again, so month changes and date picks only reach a
     * resumed activity.
     */
    @Override
    protected void onResume() {
	    super.onResume();
		
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    CaldroidFragment fragment = (CaldroidFragment) fragmentManager.findFragmentByTag(CALENDAR_FRAGMENT_TAG);
		
	    if (fragment != null) {
		    fragment.setCaldroidListener(this);
	    }
    }
	
    /**
     * Detaching the listener here pairs with onResume, so a paused activity gets no calendar
     * callbacks.
     */
    @Override
    protected void onPause() {
    	super.onPause();
		
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    CaldroidFragment fragment = (CaldroidFragment) fragmentManager.findFragmentByTag(CALENDAR_FRAGMENT_TAG);
		
	    if (fragment != null) {
		    fragment.setCaldroidListener(null);
	    }
    }
	
    /**
     * Both arrows go through onClick, which moves the calendar by a month or the list by a day
     * depending on which fragment is present.
     */
    private void initCalendarHeader() {
	    View leftArrowButton = findViewById(R.id.calendar_left_arrow);
	    View rightArrowButton = findViewById(R.id.calendar_right_arrow);
		
	    leftArrowButton.setOnClickListener(this);
	    rightArrowButton.setOnClickListener(this);
    }
	
    /**
     * The group listener only keeps the selected state in step with the checked button. The
     * per-button click listeners are the ones that swap fragments in onClick.
     */
    private void initTabs() {
        RadioGroup tabs = (RadioGroup) findViewById(R.id.agendaTabs);
		
        if (tabs != null) {
	        tabs.setOnCheckedChangeListener(this);
        }
		
        View monthButton = findViewById(R.id.month);
        View dayButton = findViewById(R.id.day);
        View listButton = findViewById(R.id.list);
		
        if (monthButton != null) {
	        monthButton.setOnClickListener(this);
        }
		
        if (dayButton != null) {
	        dayButton.setOnClickListener(this);
        }
		
        if (listButton != null) {
	        listButton.setOnClickListener(this);
        }
    }
	
    /**
     * Builds the month tab: a new CalendarFragment opened on currentDate's month and a month list
     * for selectedDate. Both are swapped in one transaction, so they appear together on commit.
     */
    private void initMonthView() {
        findViewById(R.id.calendarContainer).setVisibility(View.VISIBLE);
		
        CaldroidFragment caldroidFragment = new CalendarFragment();
		
        caldroidFragment.setCaldroidListener(this);
		
        Bundle calendarArgs = this.createCalendarArgs();
		
        caldroidFragment.setArguments(calendarArgs);
		
        FragmentManager fragmentManager = getSupportFragmentManager();
		
        FragmentTransaction t = fragmentManager.beginTransaction();
		
        t.replace(R.id.calendarContainer, caldroidFragment, CALENDAR_FRAGMENT_TAG);
		
        // A calendar that implements InitListener is registered with the base class, so the base
        // init() (also run by the refresh button) reaches it.
        if (caldroidFragment instanceof InitListener) {
            addInitListener((InitListener) caldroidFragment);
        }
		
        // replaceListFragment only adds steps to t. The commit below applies the calendar and the
        // list change together.
        replaceListFragment(fragmentManager, t, AgendaTypes.Month);
		
        t.commit();
		
        View footer = findViewById(R.id.footerRow);
        
        if (footer != null) {
        	footer.setVisibility(View.VISIBLE);
        }
    }
	
    /**
     * The "date" and "mark" keys carry the current selection to each new list fragment. A mark
     * that was never set is stored as null.
     */
    private Bundle createListArgs() {
        Bundle appointmentsArgs = new Bundle();
        appointmentsArgs.putSerializable("date", this.selectedDate);
        appointmentsArgs.putString("mark", this.selectedDateMark);
        return appointmentsArgs;
    }
	
    /**
     * Joda months are 1 to 12, so a currentDate in March gives month 3. When currentDate is null,
     * only the swipe and fitAllMonths flags are set.
     */
    private Bundle createCalendarArgs() {
        Bundle calendarArgs = new Bundle();

        if (this.currentDate != null) {
            int currentYear = this.currentDate.getYear();
            int currentMonth = this.currentDate.getMonthOfYear();
            calendarArgs.putInt("month", currentMonth);
            calendarArgs.putInt("year", currentYear);
        }

        calendarArgs.putBoolean("enableSwipe", true);
        calendarArgs.putBoolean("fitAllMonths", false);
        
        return calendarArgs;
    }
	
    /**
     * Builds the day tab. The calendar is hidden and removed, and its listener is cleared first,
     * so afterwards the arrows fall through to the list fragment's prevDay and nextDay.
     */
    private void initDayView() {
    	
        findViewById(R.id.calendarContainer).setVisibility(View.GONE);
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        CaldroidFragment caldroidFragment = (CaldroidFragment) fragmentManager.findFragmentByTag(CALENDAR_FRAGMENT_TAG);
        
		FragmentTransaction t = fragmentManager.beginTransaction();
		
        if (caldroidFragment != null) {
        	caldroidFragment.setCaldroidListener(null);
        	t.remove(caldroidFragment);
        }
		
        // Day uses a notebook fragment that gets this activity as listener, so tapping an
        // appointment reaches onAppointmentSelected.
        replaceListFragment(fragmentManager, t, AgendaTypes.Day);
		
        t.commit();
        
        View footer = findViewById(R.id.footerRow);
        // Unlike initMonthView, this looks up the footer without a null check, so the layout used
        // with this tab must contain footerRow.
        footer.setVisibility(View.GONE);
    }
	
	/**
	 * Builds the list tab the same way as the day tab, but with the future-appointments fragment.
	 * The two steps touch different containers, so their order inside the transaction does not
	 * matter.
	 */
	private void initNotebookView() {
	    findViewById(R.id.calendarContainer).setVisibility(View.GONE);
		
	    FragmentManager fragmentManager = getSupportFragmentManager();
	    CaldroidFragment caldroidFragment = (CaldroidFragment) fragmentManager.findFragmentByTag(CALENDAR_FRAGMENT_TAG);
		
		FragmentTransaction t = fragmentManager.beginTransaction();
		
	    this.replaceListFragment(fragmentManager, t, AgendaTypes.List);
		
	    if (caldroidFragment != null) {
		    caldroidFragment.setCaldroidListener(null);
		    t.remove(caldroidFragment);
	    }
		
	    t.commit();
	    
	    View footer = findViewById(R.id.footerRow);
	    footer.setVisibility(View.GONE);
	}

    /**
     * Copies the checked state onto setSelected for each child, so backgrounds keyed on the
     * selected state follow the checked tab.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int j = 0; j < group.getChildCount(); j++) {
            View view = group.getChildAt(j);
            view.setSelected(view.getId() == checkedId);
        }
    }
	
    /**
     * The view's parent must be a RadioGroup, or the cast throws ClassCastException.
     */
    public void processViewChange(View view) {
        ((RadioGroup) view.getParent()).check(view.getId());
    }

    /**
     * Handles the tab buttons, refresh, the two header arrows and the create button. Any other id
     * is ignored.
     */
    @Override
    public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
		
		// The tab view is rebuilt first, then the button is checked (which runs onCheckedChanged)
		// and its id is remembered for onSaveInstanceState.
		case R.id.month:
			this.initMonthView();
			RadioGroup group = (RadioGroup) v.getParent();
			group.check(v.getId());
			this.selectedTabId = v.getId();
			break;
			
		case R.id.day:
			this.initDayView();
			group = (RadioGroup) v.getParent();
			group.check(v.getId());
			this.selectedTabId = v.getId();
			break;
			
		case R.id.list:
			this.initNotebookView();
			group = (RadioGroup) v.getParent();
			group.check(v.getId());
			this.selectedTabId = v.getId();
			break;
		
		// Runs the base init(), which reaches every InitListener registered through
		// addInitListener.
		case R.id.refreshButton:
			init();
			break;
			
		// The calendar is only present on the month tab. On the other tabs the list fragment found
		// by tag moves back a day. If neither fragment is found, nothing happens.
		case R.id.calendar_left_arrow : {
			FragmentManager fragmentManager = getSupportFragmentManager();
			CaldroidFragment caldrionFragment = (CaldroidFragment) fragmentManager.findFragmentByTag(CALENDAR_FRAGMENT_TAG);
			
			if (caldrionFragment != null) {
				caldrionFragment.prevMonth();
			} else {
				AppointmentsListBaseFragment appointmentsFragment = (AppointmentsListBaseFragment) fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);
				
				if (appointmentsFragment != null) {
					appointmentsFragment.prevDay();
				}
			}
			
			break;
		}
		
		// This mirrors the left arrow, moving forward a month or a day.
		case R.id.calendar_right_arrow : {
			FragmentManager fragmentManager = getSupportFragmentManager();
			CaldroidFragment fragment = (CaldroidFragment) fragmentManager.findFragmentByTag(CALENDAR_FRAGMENT_TAG);

			if (fragment != null) {
				fragment.nextMonth();
			} else {
				AppointmentsListBaseFragment appointmentsFragment = (AppointmentsListBaseFragment) fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);
				
				if (appointmentsFragment != null) {
					appointmentsFragment.nextDay();
				}
			}
			
			break;
		}
			
		// On tablets the wizard step replaces the fragment in calendarContainer and goes on the
		// back stack, so back, or the pop posted from onStepStateChanged, brings the previous
		// fragment back. On phones a separate activity is started with the same formatted start
		// date.
		case R.id.create : {
			if (this.isTablet()) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				Fragment prev = fragmentManager.findFragmentById(R.id.calendarContainer);
				
				// Nothing happens if calendarContainer holds no fragment, for example after the
				// day or list tab removed the calendar, or if a wizard step is already showing.
				if (prev != null && !(prev instanceof AppointmentMandatoryDataStepFragment)) {
					AppointmentMandatoryDataStepFragment fragment = new AppointmentMandatoryDataStepFragment();
					fragment.setOnStepDoneListener(this);
					
					// The new appointment starts at selectedDate formatted by DateUtils. It is
					// stored in the step and bound to it before the step is added.
					Appointment appointment = new Appointment();
					String dateString = DateUtils.formatDateTime(this.selectedDate);
					appointment.setStartDate(dateString);
					
					fragment.saveModel(appointment);
					fragment.onModelBound(appointment);
					
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					View calendarHeaderRow = findViewById(R.id.calendarHeaderRow);
					calendarHeaderRow.setVisibility(View.GONE);
					
					transaction.remove(prev);
					transaction.add(R.id.calendarContainer, fragment);
					transaction.addToBackStack(null);
					transaction.commit();
					
					// onInit is called right after commit. commit() is asynchronous, so the step
					// may not be attached yet when this runs.
					fragment.onInit();
				}
			} else {
				Intent intent = new Intent(this, CreateAppointmentActivity.class);
				String dateString = DateUtils.formatDateTime(this.selectedDate);
				intent.putExtra("initial_start_date", dateString);
				startActivity(intent);
			}
			
			break;
		}
		
		default:
			break;
		}
	}
	
	/**
	 * Called by Caldroid when a cell is tapped. A null cell view leaves the selection unchanged,
	 * but the month list below is still rebuilt for the current selectedDate.
	 */
	@Override
    public void onSelectDate(Date date, View view, AdapterView<?> parent) {
    	if (view != null) {
    		view.setSelected(true);
    		view.setPressed(true);
    		
    		this.selectedDate = new DateTime(date);
    		// The cell's tag is expected to be a String. A tag of another type throws
    		// ClassCastException here.
    		this.selectedDateMark = (String) view.getTag();

    		processSelectedDate();
    	}

        if (parent != null) {
            CalendarAdapter adapter = (CalendarAdapter) parent.getAdapter();
            
            // The adapter gets the new selectedDate to highlight, and notifyDataSetChanged redraws
            // the grid so the highlight moves.
            adapter.setSelectedDate(this.selectedDate);
            adapter.notifyDataSetChanged();
        }

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction t = fragmentManager.beginTransaction();
		
		// A fresh month list is built from createListArgs, so it loads the newly selected date and
		// mark.
		replaceListFragment(fragmentManager, t, AgendaTypes.Month);
		
        t.commit();
    }
	
    /**
     * Fills the day-name, long-date and count labels from selectedDate and selectedDateMark. Each
     * label is optional in the layout, and nothing is written when selectedDate is null.
     */
    protected void processSelectedDate() {
        if (this.selectedDate != null) {
        	String dayName = DateUtils.formatDayNameDateTime(this.selectedDate);
        	TextView dayNameLabel = (TextView) findViewById(R.id.dayName);
        	
        	if (dayNameLabel != null) {
        		// The day name is upper-cased with the device's default locale.
        		dayNameLabel.setText(dayName.toUpperCase(Locale.getDefault()));
        	}
        	
            String longDate = DateUtils.formatLongDate(this.selectedDate);
            TextView dateLabel = (TextView) findViewById(R.id.date);

            if (dateLabel != null) {
            	dateLabel.setText(longDate);
            }
            
            TextView count = (TextView) findViewById(R.id.header_count_tv);
            
            if (count != null) {
            	count.setText(this.selectedDateMark);
            }
        }
    }
	
    /**
     * Puts the list fragment for the given tab into listContainer within the caller's transaction.
     * The caller must commit it. The old fragment is taken off the base class's InitListener list
     * before it is replaced, and the new one is added.
     */
    protected void replaceListFragment(FragmentManager fragmentManager, FragmentTransaction transaction, AgendaTypes type) {

        Fragment prev = fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);
		
        if (prev != null && prev instanceof InitListener) {
            removeInitListener((InitListener) prev);
        }
		
        Fragment appointmentsFragment = null;
		
        switch (type) {
        case Month:
            appointmentsFragment = this.createAppointmentsListFragment();
            break;

        case Day:
            appointmentsFragment = this.createAppointmentsNotebookFragment(true);
            break;
			
        case List:
            appointmentsFragment = this.createAppointmentsFutureListFragment();
            break;
			
        default:
            appointmentsFragment = null;
            break;
        }
		
        // The tag is reused, so after commit the lookups by LIST_FRAGMENT_TAG find the new
        // fragment.
        transaction.replace(R.id.listContainer, appointmentsFragment, LIST_FRAGMENT_TAG);
				
        if (appointmentsFragment instanceof InitListener) {
            addInitListener((InitListener) appointmentsFragment);
        }
    }
    
    /**
     * The future list gets this activity as listener. It receives no date arguments.
     */
    private Fragment createAppointmentsFutureListFragment() {
    	SimpleFutureAppointmentListFragment appointmentsFragment = new SimpleFutureAppointmentListFragment();
    	appointmentsFragment.setListener(this);
    	return appointmentsFragment;
	}

	/**
	 * The loader listener is always set, so the fragment reports its date through onDateLoaded.
	 * The appointment listener is set only when listening is true.
	 */
	private AppointmentsListBaseFragment createAppointmentsListFragment(boolean listening) {
		AppointmentsListBaseFragment appointmentsFragment = new AppointmentsListFragment();
		
		if (listening) {
			appointmentsFragment.setListener(this);
		}
		
		((AppointmentsListFragment)appointmentsFragment).setLoaderListener(this);

		Bundle args = createListArgs();
		appointmentsFragment.setArguments(args);
		return appointmentsFragment;
	}

	/**
	 * Used for the month tab. It passes false, so no appointment listener is set on this fragment.
	 */
	private AppointmentsListBaseFragment createAppointmentsListFragment() {
		return createAppointmentsListFragment(false);
	}

	/**
	 * The notebook gets no loader listener, so onDateLoaded is never called from it.
	 */
	private AppointmentsListBaseFragment createAppointmentsNotebookFragment(boolean listening) {
		AppointmentsListBaseFragment appointmentsFragment = new AppointmentsNotebookFragment();
		
		if (listening) {
          appointmentsFragment.setListener(this);
        }
		
		Bundle args = createListArgs();
		appointmentsFragment.setArguments(args);
		return appointmentsFragment;
	}

	/**
	 * Caldroid reports a 1-based month. currentDate becomes the first of that month at midnight,
	 * the title is rebuilt from it, and the header row and arrows are shown again, since the
	 * create and detail flows and onListLoaded can leave them hidden.
	 */
	@Override
    public void onChangeMonth(int month, int year) {
    	this.currentDate = new DateTime(year, month, 1, 0, 0);
        String title = this.createMonthTitle();
        
        View calendarHeaderRow = findViewById(R.id.calendarHeaderRow);
        calendarHeaderRow.setVisibility(View.VISIBLE);
        
        TextView monthTitleTextView = (TextView) findViewById(R.id.calendar_month_year_textview);
        monthTitleTextView.setText(title);
        
        View calendarLeftArrow = findViewById(R.id.calendar_left_arrow);
        calendarLeftArrow.setVisibility(View.VISIBLE);
        
        View calendarRightArrow = findViewById(R.id.calendar_right_arrow);
        calendarRightArrow.setVisibility(View.VISIBLE);
    }
	
    /**
     * Joda's getAsText gives the month name in the default locale. The year is appended and the
     * first character upper-cased. Under a French locale, for month 3 this gives "mars" followed
     * by the year, which becomes "Mars" followed by the year. It returns "" when currentDate is
     * null.
     */
    private String createMonthTitle() {
        String title = "";

        if (this.currentDate != null) {
            int currentYear = this.currentDate.getYear();
            int currentMonth = this.currentDate.getMonthOfYear();

            DateTime month = new DateTime(currentYear, currentMonth, 1, 0, 0);
            
            String dateString = month.monthOfYear().getAsText();
            char[] chars = new StringBuilder(dateString).append(" ").append(currentYear).toString().toCharArray();
            chars[0] = Character.toUpperCase(chars[0]);
            title = new String(chars);
        }
        return title;
    }

    /**
     * currentDate is set before the title is built, so the month part matches the chosen day. The
     * header row's visibility is left as it is.
     */
    @Override
    public void onDaySelected(DateTime selectedDay, Bundle params) {
    	this.currentDate = selectedDay;
    	String title = this.createDayTitle(this.currentDate);
    	
    	 TextView monthTitleTextView = (TextView) findViewById(R.id.calendar_month_year_textview);
         monthTitleTextView.setText(title);
         
         View calendarLeftArrow = findViewById(R.id.calendar_left_arrow);
         calendarLeftArrow.setVisibility(View.VISIBLE);
         
         View calendarRightArrow = findViewById(R.id.calendar_right_arrow);
         calendarRightArrow.setVisibility(View.VISIBLE);
	}
    
    /**
     * Puts the weekday name and day number before the month title. For day 5, a Monday, under a
     * French locale, this gives "lundi 5 Mars" followed by the year. A null date returns only the
     * month title.
     */
    private String createDayTitle(DateTime date) {
        String monthTitle = this.createMonthTitle();
        String title = monthTitle;

        if (date != null) {
            title = new StringBuilder(date.dayOfWeek().getAsText()).append(" ").append(date.getDayOfMonth()).append(" ").append(title).toString();
        }
        return title;
    }
    
	/**
	 * The future list reports that it has loaded. A fixed heading replaces the month title, and
	 * the arrows become INVISIBLE, which keeps their space in the layout, until onChangeMonth or
	 * onDaySelected shows them again.
	 */
	@Override
	public void onListLoaded() {
		TextView monthTitleTextView = (TextView) findViewById(R.id.calendar_month_year_textview);
        monthTitleTextView.setText(R.string.your_next_appointments);
        
        View calendarLeftArrow = findViewById(R.id.calendar_left_arrow);
        calendarLeftArrow.setVisibility(View.INVISIBLE);
        
        View calendarRightArrow = findViewById(R.id.calendar_right_arrow);
        calendarRightArrow.setVisibility(View.INVISIBLE);
	}

	/**
	 * The full list of ids and the tapped position are passed along, so the details screen can
	 * page through the same appointments. On non-phone screens the edit fragment replaces the
	 * content of calendarContainer on the back stack.
	 */
	@Override
	public void onAppointmentSelected(ArrayList<String> ids, int selectedPosition) {
		String screenType = getString(R.string.screen_type);
		
        if ("phone".equals(screenType)) {
        	Intent intent = new Intent(this, AppointmentDetailsActivity.class);
            intent.putStringArrayListExtra("ids", ids);
            intent.putExtra("selected_position", selectedPosition);
            startActivity(intent);
        } else {
        	FragmentManager fragmentManager = getSupportFragmentManager();
        	FragmentTransaction transaction = fragmentManager.beginTransaction();
        	
        	AppointmentDetailsEditFragment fragment = new AppointmentDetailsEditFragment();
        	fragment.setExternalIds(ids);
        	fragment.setSelectedPosition(selectedPosition);
        	// onInit runs before the fragment is added, using only the ids and position set just
        	// above.
        	fragment.onInit();
        	
        	View calendarHeaderRow = findViewById(R.id.calendarHeaderRow);
        	calendarHeaderRow.setVisibility(View.GONE);
        	
        	Fragment prev = fragmentManager.findFragmentById(R.id.calendarContainer);
        	
        	if (prev != null) {
        		transaction.remove(prev);
        	}
        	transaction.add(R.id.calendarContainer, fragment);
        	transaction.addToBackStack(null);
        	transaction.commit();
        }
	}
	
	/**
	 * Hands property data to the wizard step and re-initialises it. Other fragments and null are
	 * ignored.
	 */
	protected void processProperties(ArrayList<Property> properties, Fragment fragment) {
		if (fragment != null && fragment instanceof AppointmentMandatoryDataStepFragment ) {
			AppointmentMandatoryDataStepFragment f = (AppointmentMandatoryDataStepFragment) fragment;
			f.setProperties(properties);
			f.onInit();
		}
	}
	
	/**
	 * While a wizard step or the details editor fills calendarContainer, a ContactTypeSelectBox
	 * field opens a chooser with three options: seller, buyer and new contact. Every other case
	 * uses the base editor.
	 */
	@Override
	protected Fragment createEditFragment(AttributeDescriptor descriptor, Bundle params) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.calendarContainer);
		if (currentFragment != null
		        && (currentFragment instanceof AppointmentMandatoryDataStepFragment || currentFragment instanceof AppointmentDetailsEditFragment)) {

		    Fragment editFragment = null;

		    ValueTypes type = descriptor.getType();
		    switch (type) {
		    case ContactTypeSelectBox:
		        Resources res = getResources();
		        ArrayList<Option> options = new ArrayList<Option>();

		        // Each option's value and presentation are the same localized string, which
		        // onOptionChosen compares against the same resources.
		        Option option = new Option();
		        String s = res.getString(R.string.option_seller);
		        option.setValue(s);
		        option.setPresentation(s);
		        options.add(option);

		        option = new Option();
		        s = res.getString(R.string.option_buyer);
		        option.setValue(s);
		        option.setPresentation(s);
		        options.add(option);

		        option = new Option();
		        s = res.getString(R.string.option_new_contact);
		        option.setValue(s);
		        option.setPresentation(s);
		        options.add(option);

		        editFragment = new OptionChooserFragment();
		        ((OptionChooserFragment) editFragment).setOption(options);

		        break;

		    default:
		        editFragment = super.createEditFragment(descriptor, params);
		        break;
		    }

		    return editFragment;
		} else {
		    return super.createEditFragment(descriptor, params);
		}
	}

	/**
	 * Applies an edit that already passed validation. For the wizard step, it passes optional
	 * "properties" from editParams to processProperties and copies the first value's name into
	 * buyerName or sellerName for "acquereur" or "mandant". For the details editor, it records all
	 * values under the param name in getUpdates, sets the properties, re-inits and calls
	 * saveUpdates. Empty or null input does nothing.
	 */
	protected void doUpdateField(AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
		if (descriptor != null && values != null && values.size() > 0) {
            AttributeValue attributeValue = values.get(0);
    
            if (attributeValue != null) {
            	Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.calendarContainer);
        		if (fragment != null && fragment instanceof AppointmentMandatoryDataStepFragment) {
        			AppointmentMandatoryDataStepFragment f = (AppointmentMandatoryDataStepFragment) fragment;
        			
        			if (descriptor != null && values != null && values.size() > 0) {
        	        	AttributeValue value = values.get(0);
        	        	
        	        	if (value != null) {
        	        		ArrayList<Property> properties = null; 
        	        		
        	        		if (editParams != null && editParams.containsKey("properties")) {
        	        			properties = editParams.getParcelableArrayList("properties");
        	        		}
        	        		
        	        		processProperties(properties, fragment);
        	        		Appointment appointment = (Appointment) f.getModel();
            				
        	        		if ("acquereur".equals(descriptor.getParamName())) {
        	        			appointment.buyerName = value.getName();
            				} else if ("mandant".equals(descriptor.getParamName())) {
            					appointment.sellerName = value.getName();
        	        		}
        	        	}
        	        }
        			
        			f.onInit();
        		} else if (fragment != null && fragment instanceof AppointmentDetailsEditFragment) {

    	        	AppointmentDetailsEditFragment appointmentDetailsFragment = (AppointmentDetailsEditFragment) fragment;
    	        	appointmentDetailsFragment.getUpdates().put(descriptor.getParamName(), values);
    				
    				if (editParams != null && editParams.containsKey("properties")) {
    					ArrayList<Property> properties = editParams.getParcelableArrayList("properties");
    					appointmentDetailsFragment.setProperties(properties);
    				}
    				
    				appointmentDetailsFragment.onInit();
    				appointmentDetailsFragment.saveUpdates();
    			}
            }
		}
	}
	
	/**
	 * value must be non-null, since its key and name are read directly.
	 */
	protected void updateField(int fieldId, AttributeValue value) {
		this.updateField(fieldId, value.getKey(), value.getName());
	}

	/**
	 * Builds a one-element value list from key and name and applies it through doUpdateField with
	 * the descriptor held by the FieldView. An id with no view does nothing.
	 */
	protected void updateField(int fieldId, String key, String value) {
		FieldView field = (FieldView)findViewById(fieldId);
		
		if (field != null) {
			AttributeDescriptor descriptor = field.getDescriptor();
			AttributeValue emptyValue = new AttributeValue();
			
			emptyValue.setKey(key);
			emptyValue.setName(value);
			
			List<AttributeValue> values = new ArrayList<AttributeValue>();
			
			values.add(emptyValue);
			
			this.doUpdateField(descriptor, values, null);
		}
	}

	/**
	 * The blank goes through the same doUpdateField path as a real value, so the details editor
	 * records and saves it like any edit.
	 */
	protected void clearField(int fieldId) {
		// a single space stands for a blank value
		String emptyValue = " ";
		this.updateField(fieldId, emptyValue, emptyValue);
	}
	
	/**
	 * Returns false only when processCreateAppoinmentUpdateField rejects a date order. Empty
	 * values, or a container holding neither known fragment, leave the result true and change
	 * nothing.
	 */
	@Override
	protected boolean updateField(AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
		boolean result = true;

		if (descriptor != null && values != null && values.size() > 0) {
            
	        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.calendarContainer);
    		if (fragment != null && fragment instanceof AppointmentMandatoryDataStepFragment) {
    			// After the wizard step handles the field, onInit redraws it. In the details
    			// branch, saveUpdates runs after the per-field processing.
    			result = this.processCreateAppoinmentUpdateField(descriptor, values, editParams, fragment);
    			((AppointmentMandatoryDataStepFragment)fragment).onInit();
		    } else if (fragment instanceof AppointmentDetailsEditFragment) {
		    	this.processEditAppointmentUpdateField((AppointmentDetailsEditFragment)fragment, descriptor, values, editParams);
		    	((AppointmentDetailsEditFragment)fragment).saveUpdates();
		    }
        }
		
		return result;
	}

	/**
	 * Applies one edited field to the wizard's Appointment model, then rebinds the model and runs
	 * init(). The values list is non-empty here because updateField checks its size before
	 * calling.
	 */
	protected boolean processCreateAppoinmentUpdateField(AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams, Fragment fragment) {
		boolean result = true;
		
		Appointment appointment = (Appointment) ((AppointmentMandatoryDataStepFragment)fragment).getModel();
		
		String paramName = descriptor.getParamName();
		
		// The three contact kinds exclude each other. Picking any of them first clears the buyer,
		// seller, names and phone, so only the new choice stays.
		if ("new_contact".equals(paramName)
				|| "acquereur".equals(paramName)
				|| "mandant".equals(paramName)) {
			appointment.setBuyer(null);
			appointment.setSeller(null);
			appointment.setFirstName(null);
			appointment.setLastName(null);
			appointment.setPhone(null);
			appointment.buyerName = null;
			appointment.sellerName = null;
		}
		
		// New-contact values are positional: index 0 is the first name, 1 the last name and 2 the
		// phone, each read from the value's key. A list of size 2 sets both names and leaves the
		// phone null.
		if ("new_contact".equals(paramName)) {
			int size = values.size();

			if (2 < size) {
				AttributeValue attributeValue = values.get(2);
				appointment.setPhone(attributeValue.getKey());
			}

			if (1 < size) {
				AttributeValue attributeValue = values.get(1);
				appointment.setLastName(attributeValue.getKey());
			}

			if (size > 0) {
				AttributeValue attributeValue = values.get(0);
				appointment.setFirstName(attributeValue.getKey());
			}
		} else if ("property_names".equals(paramName)) {
			if (!CollectionUtils.isEmpty(values)) {
				AttributeValue attributeValue = values.get(0);
				appointment.setProperties(attributeValue.getKey());
				appointment.setPropertyNames(attributeValue.getName());    				
			}
			
			doUpdateField(descriptor, values, editParams);
		} else if ("start_date".equals(paramName)) {
			if (!CollectionUtils.isEmpty(values)) {
				AttributeValue attributeValue = values.get(0);
				
				String endDate = appointment.getEndDate();
				
				// With no end date yet, the end is set to 10 minutes after the start, so a 14:00
				// start gives 14:10. Otherwise the new start must be strictly before the current
				// end, or false is returned and the model's start is not changed.
				if (StringUtils.isEmpty(endDate)) {
					DateTime startDateTime = DateUtils.parseDateTime(attributeValue.getKey());
					
					if (startDateTime != null) {
						DateTime endDateTime = startDateTime.plusMinutes(10);
						appointment.setEndDate(DateUtils.formatDateTime(endDateTime));
					}
					
					appointment.setStartDate(attributeValue.getKey());
					descriptor.setCurrentValue(attributeValue);
				} else {
					DateTime startDateTime = DateUtils.parseDateTime(attributeValue.getKey());
					DateTime endDateTime = DateUtils.parseDateTime(endDate);
					
					if (startDateTime.isBefore(endDateTime)) {
						appointment.setStartDate(attributeValue.getKey());
						descriptor.setCurrentValue(attributeValue);
						doUpdateField(descriptor, values, editParams);
					} else {
						result = false;
					}
				}
			}
			
			doUpdateField(descriptor, values, editParams);
		} else if ("end_date".equals(paramName)) {
			if (!CollectionUtils.isEmpty(values)) {
				AttributeValue attributeValue = values.get(0);
				
				String startDate = appointment.getStartDate();
				
				if (!StringUtils.isEmpty(startDate)) {
					DateTime startDateTime = DateUtils.parseDateTime(startDate);
					DateTime endDateTime = DateUtils.parseDateTime(attributeValue.getKey());
					
					if (startDateTime.isBefore(endDateTime)) {
						appointment.setEndDate(attributeValue.getKey());
						descriptor.setCurrentValue(attributeValue);
						doUpdateField(descriptor, values, editParams);
					} else {
						result = false;
					}
				} else {
					appointment.setEndDate(attributeValue.getKey());
					descriptor.setCurrentValue(attributeValue);
					doUpdateField(descriptor, values, editParams);
				}
			}
		} else if ("type".equals(paramName)) {
			if (!CollectionUtils.isEmpty(values)) {
				AttributeValue attributeValue = values.get(0);
				((AppointmentMandatoryDataStepFragment) fragment).setType(attributeValue.getKey(), attributeValue.getName());
			}
		} else {
			// Any other param is written by reflection into each field declared on the model's
			// runtime class whose FieldMapping name equals the param name. Inherited fields are
			// not searched, because getDeclaredFields returns only the class's own fields. The
			// value's key string is what gets stored.
			AttributeValue value = values.get(0);
        	
        	if (value != null) {
        		
        		Class<? extends Appointment> propertyClass = appointment.getClass();
        		Field[] fields = propertyClass.getDeclaredFields();
        		
        		for (Field field : fields) {
        			FieldMapping fieldMapping = field.getAnnotation(FieldMapping.class);
        			if (fieldMapping != null) {
        				String name = fieldMapping.name();
        				if (name != null && name.equals(descriptor.getParamName())) {
        					try {
								field.setAccessible(true);
								field.set(appointment, value.getKey());
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							} catch (IllegalAccessException e) {
								e.printStackTrace();
							}
        				}
        			}
        		}
        	}
        	
        	doUpdateField(descriptor, values, editParams);
		}
		
		((AppointmentMandatoryDataStepFragment)fragment).onModelBound(appointment);
		// The model is rebound and init() runs after every branch, so the step redraws even when
		// the result is false.
		this.init();
		
		return result;
	}

	/**
	 * Applies an edit in the details editor by updating the related FieldViews in place. Choosing
	 * one contact kind blanks the fields of the others through clearField. Date changes are
	 * applied only if start stays strictly before end.
	 */
	protected void processEditAppointmentUpdateField(AppointmentDetailsEditFragment fragment, AttributeDescriptor descriptor, List<AttributeValue> values, Bundle editParams) {
		String paramName = descriptor.getParamName();
		
		// Only the buyer and seller fields are blanked here. The name and phone fields are then
		// overwritten positionally (0 first name, 1 last name, 2 phone) by however many values
		// were given.
		if ("new_contact".equals(paramName)) {
			this.clearField(R.id.buyerContainer);
			this.clearField(R.id.sellerContainer);
			
			int size = values.size();

			if (2 < size) {
				AttributeValue attributeValue = values.get(2);
				this.updateField(R.id.phoneContainer, attributeValue);
			}

			if (size > 0) {
				AttributeValue attributeValue = values.get(0);
				this.updateField(R.id.firstNameContainer, attributeValue);
			}

			if (1 < size) {
				AttributeValue attributeValue = values.get(1);
				this.updateField(R.id.lastNameContainer, attributeValue);
			}
		} else if ("acquereur".equals(paramName)) {
			this.clearField(R.id.sellerContainer);
			this.clearField(R.id.firstNameContainer);
			this.clearField(R.id.lastNameContainer);
			this.clearField(R.id.phoneContainer);
			
			doUpdateField(descriptor, values, null);
		} else if ("mandant".equals(paramName)) {
			this.clearField(R.id.buyerContainer);
			this.clearField(R.id.firstNameContainer);
			this.clearField(R.id.lastNameContainer);
			this.clearField(R.id.phoneContainer);
			
			doUpdateField(descriptor, values, null);
		} else if ("annonces".equals(paramName)) {
			doUpdateField(descriptor, values, editParams);
		} else if ("start_date".equals(paramName)) {
			if (!CollectionUtils.isEmpty(values)) {
				AttributeValue singluarCurrentValue = values.get(0);
				
				String startDate = singluarCurrentValue.getKey();
				String endDate = fragment.extractValue(R.id.endDateContainer);
				
				DateTime startDateTime = DateUtils.parseDateTime(startDate);
				DateTime endDateTime = DateUtils.parseDateTime(endDate);
				
				
				if (startDateTime.isBefore(endDateTime)) {
					doUpdateField(descriptor, values, null);
				}
			} else {
				doUpdateField(descriptor, values, null);
			}
		} else if ("end_date".equals(paramName)) {
			if (!CollectionUtils.isEmpty(values)) {
				AttributeValue singluarCurrentValue = values.get(0);
				
				String startDate = fragment.extractValue(R.id.startDateContainer);
				String endDate = singluarCurrentValue.getKey();
				
				DateTime startDateTime = DateUtils.parseDateTime(startDate);
				DateTime endDateTime = DateUtils.parseDateTime(endDate);
				
				if (startDateTime.isBefore(endDateTime)) {
					doUpdateField(descriptor, values, null);
				}
			} else {
				doUpdateField(descriptor, values, null);
			}
		} else {
			doUpdateField(descriptor, values, null);
		}
	}
	
	@Override
	protected void deliverSelectedPosition() {
		// Nothing to do
	}

	@Override
	protected void loadContextMenuItems(Cursor data) {
		// Nothing to do
	}

	/**
	 * Tablets open editors in mainContent and other screens in additionalContent.
	 */
	@Override
	protected int getEditFragmentContainerId() {
	    return this.isTablet() ? R.id.mainContent : R.id.additionalContent;
	}
	
	/**
	 * Builds a one-value edit whose key holds the ids and whose name holds the display names, and
	 * sends it through the base onEdit as if the user had edited the named field.
	 */
	protected void forceEdit(String paramName, String ids, String names, Bundle editParams) {
		AttributeDescriptor descriptor = AttributeDescriptorUtils.getAppointmentDescriptorByName(paramName);
		AttributeValue value = new AttributeValue();
		
		value.setKey(ids);
		value.setName(names);
		
		List<AttributeValue> list = new ArrayList<AttributeValue>();
		list.add(value);
		
		onEdit(descriptor, list, editParams);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		case PROPERTIES_SELECT_REQUEST_CODE: {
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.calendarContainer);
			// While a new appointment is being created, the selection is applied twice: as
			// "annonces", then as "property_names", each with the ids as key and the names as
			// name. Otherwise only "annonces" is edited.
			if (fragment != null && fragment instanceof AppointmentMandatoryDataStepFragment) {
    			// A cancelled result or missing data leaves the appointment unchanged.
    			if (RESULT_OK == resultCode && data != null) {
    				String ids = data.getStringExtra("property_ids");
            		String names = data.getStringExtra("property_names");
            		Bundle editParams = new Bundle();
            		// Properties are optional. When present, they travel in editParams under
            		// "properties", where doUpdateField picks them up.
            		if (data.hasExtra("properties")) {
            			editParams.putParcelableArrayList("properties", data.getParcelableArrayListExtra("properties"));
            		}
            		this.forceEdit("annonces", ids, names, editParams);
            		this.forceEdit("property_names", ids, names, editParams);
    			}
			} else {
				if (RESULT_OK == resultCode && data != null) {
					String ids = data.getStringExtra("property_ids");
					String names = data.getStringExtra("property_names");
					Bundle editParams = new Bundle();
					if (data.hasExtra("properties")) {
						editParams.putParcelableArrayList("properties", data.getParcelableArrayListExtra("properties"));
					}
					AttributeDescriptor descriptor = AttributeDescriptorUtils.getAppointmentDescriptorByName("annonces");
					AttributeValue value = new AttributeValue();
					
					value.setKey(ids);
					value.setName(names);
					
					List<AttributeValue> list = new ArrayList<AttributeValue>();
					list.add(value);
					
					onEdit(descriptor, list, editParams);
				}
			}
			break;
		}
			
		default:
			break;
		}
	}

	/**
	 * The month list reports the date and mark it loaded. The DateTime is copied and the header
	 * labels are refreshed, but the list is not rebuilt.
	 */
	@Override
	public void onDateLoaded(DateTime date, String mark) {
		this.selectedDate = new DateTime(date);
		this.selectedDateMark = mark;
		
		this.processSelectedDate();		
	}
	
	/**
	 * When the wizard step showing in calendarContainer reports state 2, the back-stack pop is
	 * posted to the handler, so it runs after this callback returns and removes the step.
	 */
	@Override
	public void onStepStateChanged(WizardStep step) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.calendarContainer);
		
		if (fragment != null && fragment instanceof AppointmentMandatoryDataStepFragment) {
			if (((AppointmentMandatoryDataStepFragment)fragment).getState() == 2) {
				handler.post(this.backStackUpdater);
			}
		}
	}

	/**
	 * The chosen text is matched against the same localized strings used to build the options, and
	 * the matching container is clicked to start that field's own edit flow. An unmatched option
	 * does nothing.
	 */
	@Override
	public void onOptionChosen(String option) {
		String buyer = getString(R.string.option_buyer);
		String seller = getString(R.string.option_seller);
		String newContact = getString(R.string.option_new_contact);
		
		if (option.equals(buyer)) {
			View buyerContainer = this.findViewById(R.id.buyerContainer);
			buyerContainer.performClick();
		} else if (option.equals(seller)) {
			View sellerContainer = this.findViewById(R.id.sellerContainer);
			sellerContainer.performClick();
		} else if (option.equals(newContact)) {
			View newContactContainer = this.findViewById(R.id.newContactContainer);
			newContactContainer.performClick();
		}
	}
}
